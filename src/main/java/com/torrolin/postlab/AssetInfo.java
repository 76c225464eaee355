/*
 * Plain mutable record that pairs an int position and a path string with an AssetKind tag; path
 * starts as an empty string rather than null, while kind stays null until setKind is called.
 */
package com.torrolin.postlab;

public class AssetInfo {

	public enum AssetKind {
		TEMPLATE_MASTER_THUMB,
		TEMPLATE_INFO_THUMB,
		TEMPLATE_INFO_TEMP_PATH,
		COMPONENT_INFO_STICKER_PATH
	}
	
	private int position;

	private String path = "";

	private AssetKind kind;

	public int getPosition() {
		return position;
	}

	public String getPath() {
		return path;
	}

	public AssetKind getKind() {
		return kind;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setKind(AssetKind kind) {
		this.kind = kind;
	}
}
