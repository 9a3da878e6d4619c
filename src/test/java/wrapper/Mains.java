package wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs a main in a JVM of its own from a folder, as a user does from a scratch folder: the
 * hard-coded relative output folders end up in that folder.
 */
final class Mains {

	private Mains() {
	}

	/**
	 * Runs mainClass in dir, after setting its public static fields given as NAME=value, and
	 * returns what it printed; fails when it exits with an error.
	 */
	static String run(Path dir, String mainClass, String... presets) throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		String[] cmd = new String[5 + presets.length];
		cmd[0] = java;
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = Mains.class.getName();
		cmd[4] = mainClass;
		System.arraycopy(presets, 0, cmd, 5, presets.length);
		Path err = dir.resolve("stderr.txt");
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectError(err.toFile()).start();
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), () -> mainClass + " failed: " + read(err));
		return out;
	}

	private static String read(Path f) {
		try {
			return Files.readString(f);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** args: the main class, then NAME=value for its static fields */
	public static void main(String[] args) throws Exception {
		Class<?> c = Class.forName(args[0]);
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=");
			Field f = c.getField(kv[0]);
			f.set(null, f.getType() == int.class ? (Object) Integer.valueOf(kv[1]) : (Object) Double.valueOf(kv[1]));
		}
		c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}
}
