/*
 * Makes the downloaded AAR dependencies usable by a plain Java build, then generates the app's R
 * classes and packed resources. main goes through the AARs in name order and may jetify one first.
 * It unpacks each AAR with unzip, merges its jars into a class directory, and rewrites its values
 * XML with fixIds. Along the way it collects resource directories and package names for one aapt
 * run, then writes a properties file that points tests at the merged manifest and resources.ap_.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun-plugin before compiling: Maven puts no AAR on a class path, so
 * this unpacks every AAR that maven-dependency-plugin copied to target/aars, puts its classes in
 * target/classes (androidx.test ones in target/test-classes), jetifies the support-library tab
 * strip, and runs aapt over src/main/res plus the AARs' res/ to make R and target/resources.ap_.
 */
public class Prepare {
  /**
   * Passed to aapt with -I so that framework resources and android: attributes resolve; the file
   * must exist at this path.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

  public static void main(String[] args) throws Exception {
    Path base = Path.of(args[0]);
    Path target = Path.of(args[1]);
    Path aarDir = target.resolve("aar");
    List<String> resDirs = new ArrayList<>();
    List<String> packages = new ArrayList<>();
    // Only files ending in .aar are taken, and target/aars must exist as a directory.
    File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
    // Sorting fixes the order of the -S directories given to aapt, and which copy of a duplicate
    // class file is unpacked last and kept.
    Arrays.sort(aars);
    for (File aar : aars) {
      String name = aar.getName().replaceAll("\\.aar$", "");
      // Only these AARs are jetified, and existing output is reused; name keeps the unprefixed
      // file name, so the unpack directory is the same either way.
      if (name.startsWith("com.jpardogo")) {
        File out = target.resolve("jetified-" + aar.getName()).toFile();
        if (!out.exists()) {
          Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                  false, false, false, false, false, null);
          p.transform(Set.of(new FileMapping(aar, out)), false);
        }
        aar = out;
      }
      Path dir = aarDir.resolve(name);
      unzip(aar.toPath(), dir);
      // androidx.test classes go to test-classes so that they reach only the test class path.
      Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
      List<Path> jars = new ArrayList<>();
      jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) {
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
        }
      }
      for (Path jar : jars) {
        // Jars that are absent, such as a missing classes.jar, are skipped.
        if (Files.exists(jar)) unzip(jar, classes);
      }
      String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
      // The first package="..." attribute in the AAR manifest gives its package; without one, pkg
      // is null and the AAR adds no extra package.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
      String pkg = m.find() ? m.group(1) : null;
      Path res = dir.resolve("res");
      boolean hasRes = Files.isDirectory(res) && Files.list(res).findAny().isPresent();
      Path rtxt = dir.resolve("R.txt");
      boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
      if (hasRes) {
        fixIds(res);
        resDirs.add(res.toString());
      }
      // A package is listed once, and only if the AAR has resources or a non-empty R.txt, so that
      // aapt writes an R class for it.
      if (pkg != null && (hasRes || hasR) && !packages.contains(pkg)) packages.add(pkg);
    }

    Path gen = target.resolve("generated-sources/r");
    Files.createDirectories(gen);
    // The app's own res comes first; with --auto-add-overlay, the AAR directories added after it
    // may bring resources the app lacks.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
            "-S", base.resolve("src/main/res").toString()));
    for (String r : resDirs) {
      cmd.add("-S");
      cmd.add(r);
    }
    if (Files.isDirectory(base.resolve("src/main/assets"))) {
      cmd.add("-A");
      cmd.add(base.resolve("src/main/assets").toString());
    }
    // Packages are joined with ':', giving an empty list when no AAR qualifies; -J receives the R
    // sources and -F the resource package.
    cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
            "-F", target.resolve("resources.ap_").toString()));
    // inheritIO shows aapt's output in the build log, and a nonzero exit stops the build.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

    Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(config.getParent());
    Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
            + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
            + "\nandroid_custom_package=com.torrolin.postlab\n");
  }

  /** aapt 1 does not know aapt2's {@code <id name="x"/>}; it wants {@code <item type="id" name="x"/>}. */
  static void fixIds(Path res) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      // Matches XML files whose directory name starts with values, such as values and values-v21.
      for (Path f : (Iterable<Path>) s.filter(x -> x.getParent().getFileName().toString().startsWith("values")
              && x.toString().endsWith(".xml"))::iterator) {
        String xml = Files.readString(f);
        // For example, <id name="title" /> becomes <item type="id" name="title"/>.
        String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Files with no match are not rewritten.
        if (!fixed.equals(xml)) Files.writeString(f, fixed);
      }
    }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        // An entry such as ../x whose normalized path falls outside dest is skipped.
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) continue;
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          Files.createDirectories(out.getParent());
          // Copies only the current entry's bytes from the stream and replaces any existing file.
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
