package wfh.readiness.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs a PowerShell script through powershell.exe and reads standard output only. Unlike
 * CMDExecute, no line is dropped: the scripts print no header.
 */
public class PSExecute {

	/**
	 * The script is handed over as a temporary .ps1 file, so its quotes and newlines survive; the
	 * byte order mark lets Windows PowerShell read it as UTF-8. Waits up to the given minutes for
	 * PowerShell and returns the output lines concatenated with no separator, or "" if it cannot
	 * start.
	 */
	public static String runPS(String script, int minutes) {

		String result = "";
		Path file = null;
		try {
			file = Files.createTempFile("wfh", ".ps1");
			Files.writeString(file, "\uFEFF" + script, StandardCharsets.UTF_8);

			ProcessBuilder processBuilder = new ProcessBuilder("powershell.exe", "-NoProfile", "-ExecutionPolicy",
					"Bypass", "-File", file.toString());
			Process process = processBuilder.start();
			if (!process.waitFor(minutes, TimeUnit.MINUTES)) {
				process.destroy();
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();

		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (file != null) {
				file.toFile().delete();
			}
		}

		return result;
	}
}
