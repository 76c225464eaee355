package app.image;

/** Outcome of moving one stored file during MainActivity's migration. */
public class MigrationResult {

    public String path;
    public boolean success;
    public String message;
    public String type;

    public MigrationResult(String path, boolean success, String message, String type) {
        this.path = path;
        this.success = success;
        this.message = message;
        this.type = type;
    }
}
