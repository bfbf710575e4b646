/*
 * Runs Windows shell commands through cmd.exe /c and turns their standard output into strings for
 * the check classes. Every method starts the process, reads standard output line by line to the
 * end, and drops the first line. They differ in how they combine the remaining lines: joined as
 * they are, summed as doubles, formatted as gigahertz, summed as integers, or rewritten into
 * antivirus status text. On IOException each prints the stack trace and returns an empty string,
 * so callers see a failure as empty output.
 */
package wfh.readiness.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class CMDExecute {

	public static String runCMD(String args) {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// Run a command
		processBuilder.command("cmd.exe", "/c", args);

		// Lines are concatenated with no separator, so callers get a single string and can only
		// test it with contains or split it on the spacing inside lines.
		String result = "";
		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int count = 0;

			// The first output line is skipped
			while ((line = reader.readLine()) != null) {
				// count > 0 drops the first line; for wmic queries that is the column heading.
				if (count > 0) {
					result += line;

				}
				count++;

			}
			reader.close();
			process.destroy();

		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	// Sums the numeric output lines
	public static String runCSCMD(String args) {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// Run a command
		processBuilder.command("cmd.exe", "/c", args);

		String result = "";
		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			Double clockSpeed = 0.0;
			int count = 0;

			while ((line = reader.readLine()) != null) {
				if (count > 0 && !line.isEmpty()) {
					clockSpeed = clockSpeed + Double.valueOf(line);

				}
				count++;

			}
			reader.close();
			process.destroy();

			result = String.valueOf(clockSpeed);
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	//Execute clock speed
	public static String runCSCMD2(String args) {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// Run a command
		processBuilder.command("cmd.exe", "/c", args);

		String result = "";
		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			String clockSpeed = "";
			int count = 0;

			while ((line = reader.readLine()) != null) {
				if (count > 0 && !line.isEmpty()) {
					Double megahertz = Double.valueOf(line);
					// Each line is taken as megahertz, so 2904 becomes 2.904 and is formatted as
					// "2.90GHz". Every value gets a leading space, so two values of 2904 give "
					// 2.90GHz 2.90GHz". String.format uses the default locale, which decides the
					// decimal separator.
					Double gigahertz = megahertz / 1000;
					clockSpeed += " "+String.format("%.2f",gigahertz)+"GHz";
					  
				}
				count++;

			}
			reader.close();
			process.destroy();

			result = clockSpeed;
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	//Execute cores
	public static String runCCMD(String args) {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// Run a command
		processBuilder.command("cmd.exe", "/c", args);

		String result = "";
		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int core = 0;
			int count = 0;

			while ((line = reader.readLine()) != null) {
				if (count > 0 && !line.isEmpty()) {
					// Integer.parseInt rejects whitespace, so all of it is stripped first. Lines
					// "4 " and "8" sum to "12".
					core += Integer.parseInt(line.replaceAll("\\s", ""));

				}
				count++;

			}
			reader.close();
			process.destroy();

			result = String.valueOf(core);
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	// Windows 7 AV check
	public static String runCMDWin7(String args) {

		ProcessBuilder processBuilder = new ProcessBuilder();

		// Run a command
		processBuilder.command("cmd.exe", "/c", args);

		String result = "";
		try {
			Process process = processBuilder.start();

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int count = 0;
			String prd = "", name = "", date = "", rtstatus = "", defstatus = "";
			while ((line = reader.readLine()) != null) {
				if (count > 0) {
					result += line;
					// Each line is appended, and then every label is stripped from the whole
					// accumulated text. After this, result holds values only, each behind the
					// space that replaced its label.
					result = result.replaceAll("displayName=", " ")
							.replaceAll("productState=", " ").replaceAll("timestamp=", " ");
					if (line.contains("productState")) {
						prd = line.replaceAll("productState=", " ");
						// prd keeps the space that replaced its label, so the case values start
						// with a space. Each listed state appends an Enabled or Disabled word and
						// an up-to-date or out-of-date note ending in a newline. Any other state
						// appends only a blank and a newline.
						switch (prd) {
						case " 262144":
							rtstatus = " -Disabled";
							defstatus = " (Up to date)\n";
							break;
						case " 262160":
							rtstatus = "-Disabled";
							defstatus = " (Out of date)\n";
							break;
						case " 266240":
							rtstatus = "-Enabled";
							defstatus = " (Up to date)\n";
							break;
						case " 266256":
							rtstatus = "-Enabled";
							defstatus = " (Out of date)\n";
							break;
						case " 393216":
							rtstatus = "-Disabled";
							defstatus = " (Up to date)\n";
							break;
						case " 393232":
							rtstatus = "-Disabled";
							defstatus = " (Out of date)\n";
							break;
						case " 393488":
							rtstatus = "-Disabled";
							defstatus = " (Out of date)\n";
							break;
						case " 397312":
							rtstatus = "-Enabled";
							defstatus = " (Up to date)\n";
							break;
						case " 397328":
							rtstatus = "-Enabled";
							defstatus = " (Out of date)\n";
							break;
						case " 397584":
							rtstatus = "-Enabled";
							defstatus = " (Out of date)\n";
							break;
						case " 397568":
							rtstatus = "-Enabled";
							defstatus = " (Up to date)\n";
							break;
						case " 393472":
							rtstatus = "-Disabled";
							defstatus = " (Up to date)\n";
							break;
						default:
							rtstatus = " ";
							defstatus = "\n";
							break;
						}
						System.out.println("productstate"+prd);
						// The raw state number is removed from result and replaced by the status
						// words. The number is used as a regex, so every occurrence of it is
						// removed.
						result = result.replaceAll(prd, "");
						result = result+rtstatus+defstatus;
						
						
		                    
                            System.out.println(rtstatus);
					}

					if (line.contains("displayName")) {
						name = line.replaceAll("displayName=", " ");
						System.out.println("name"+name);
					}
					if (line.contains("timestamp")) {
						date = line.replaceAll("timestamp=", "");
						DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd");
						LocalDate localDate = LocalDate.now();
						String dateToday = df.format(localDate);
						
						// new Date(String) parses the timestamp text and throws
						// IllegalArgumentException when it cannot.
						Date date2 = new Date(date);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String format = formatter.format(date2);
						System.out.println(format);
						System.out.println(dateToday);
						LocalDate d1 = LocalDate.parse(format, DateTimeFormatter.ISO_LOCAL_DATE);
						LocalDate d2 = LocalDate.parse(dateToday, DateTimeFormatter.ISO_LOCAL_DATE);
						Duration diff = Duration.between(d1.atStartOfDay(), d2.atStartOfDay());
						long diffDays = diff.toDays();
						System.out.println(diffDays);
						
						// The day difference runs from the timestamp's date to today. A timestamp
						// 31 days back gives 31 and " (Out of date)", while one 30 days back gives
						// 30 and " (Up to date)". This status has no newline of its own, so one is
						// added when it is appended.
						if (diffDays > 30) {
							defstatus = " (Out of date)";
						} else
						defstatus = " (Up to date)";
						result = result.replaceAll(date, "");
						result = result+defstatus+"\n";
					}
					
				}
				count++;

			}
			reader.close();
			process.destroy();

		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}
}
