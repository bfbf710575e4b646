/*
 * Gathers Windows security readings: operating system caption and version, antivirus products,
 * recent updates and firewall state. Each method runs one wmic, netsh or PowerShell query through
 * CMDExecute or PSExecute and reduces its text output to a string, number, boolean or status pair.
 * No state is kept between calls. getAvDetails picks its query by the OS caption and then derives
 * a Failed or Passed verdict from the product status words.
 */
package wfh.readiness.tool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class SecurityCheck {

	public static void main(String[] args) {
		// Prints the raw results. checkWindowsUpdate yields a character count, not a number of
		// updates.
		int windowsUpdate = checkWindowsUpdate();
		System.out.println("Windows Update: "+windowsUpdate);

		String antiVirus = getAntiVirus();
		System.out.println("Anti-Virus: "+antiVirus);

		boolean fireWall = checkFireWall();
		System.out.println("Firewall: "+fireWall);

	}

	public static String getOS() {

		String os = CMDExecute.runCMD("wmic os get caption");
		// Returned untrimmed, just as runCMD gives it.
		return os;
	}

	public static String getOSVersion() {

		String osVersion = CMDExecute.runCMD("wmic os get version");
		return osVersion;
	}

	public static String getAntiVirus() {

		// Only display names are requested; with several products, their names arrive joined in
		// one string.
		String result = CMDExecute.runCMD(
				"WMIC /Node:localhost /Namespace:\\\\root\\SecurityCenter2 Path AntiVirusProduct Get displayName");

		return result;
	}

	public static int checkWindowsUpdate() {
		/**
		 * Reads the dates of the installed updates and returns the length of those
		 * within the last 30 days; 0 means no such update was found.
		 */
		int result = 0;
		// M/d/yyyy accepts a one- or two-digit month and day, which matches the pattern test
		// below.
		DateTimeFormatter df = DateTimeFormatter.ofPattern("M/d/yyyy");
		LocalDate localDate = LocalDate.now();
		// Both bounds are strict, so updates installed today or exactly 30 days ago are left out.
		// InstalledOn is text, which WMI would compare as text, so the dates are compared here.
		LocalDate dateLast = localDate.minusDays(30);
		String qry = "wmic qfe get InstalledOn";
		
		String windowsUpdate = "";
		// Tokens that are not dates, such as a leftover heading or any other text, fail the
		// pattern and are ignored.
		for (String installedOn : CMDExecute.runCMD(qry).trim().split("\\s+")) {
			if (installedOn.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
				LocalDate installed = LocalDate.parse(installedOn, df);
				if (installed.isAfter(dateLast) && installed.isBefore(localDate)) {
					windowsUpdate += installedOn;
				}
			}
		}
		// The count is in characters of the joined dates. Two updates with one-digit month and day
		// add 8 characters each and return 16; one update with a two-digit month and day returns
		// 10.
		result = windowsUpdate.length();
		return result;
	}

	public static boolean checkFireWall() {
		/**
		 * Returns true if any firewall profile (domain, private, public) reports
		 * its state as OFF.
		 */

		String firewallStatus = CMDExecute.runCMD("netsh advfirewall show allprofiles state");
		// contains is case-sensitive, so only upper-case OFF counts. An empty result from a failed
		// command gives false.
		boolean result = firewallStatus.contains("OFF");

		return result;
	}


	/***
	 * @return array with 2 Strings
	 * 		<ul>
	 * 		<li>[0]; the details of the installed AV: name, whether it is enabled and its definition status.</li>
	 * 		<li>[1]; "Failed" or "Passed", or null if neither applies.</li>
	 * 		</ul>
	 */
	public static String[] getAvDetails() {
		String result = "";
		String[] antivirusDetails =new String[2];
		
		String os = CMDExecute.runCMD("wmic os get caption");
		// Any caption containing the digit 7 takes the List-format WMIC path parsed by runCMDWin7;
		// every other caption runs the PowerShell script.
		if(os.contains("7")) {
		result =CMDExecute.runCMDWin7("WMIC /Node:localhost /Namespace:\\\\root\\SecurityCenter2 Path AntiVirusProduct get displayName,productState /Format:List");
		}
		
		else {
		// The script looks up every AntiVirusProduct and takes the real-time status from its
		// productState. It then sets the definition status by whether the timestamp is more than
		// 30 days old. It writes the name, real-time status and definition status, ending each
		// product with a % marker.
		result = PSExecute.runPS("function Get-AntiVirusProduct {  \n" + 
				"            param ( \n" + 
				"            [parameter(ValueFromPipeline=$true, ValueFromPipelineByPropertyName=$true)] \n" + 
				"            [Alias(‘name’)] \n" + 
				"            $computername=$env:computername \n" + 
				"            ) \n" + 
				"            $AntiVirusProduct = Get-WmiObject -Namespace root\\SecurityCenter2 -Class AntiVirusProduct  -ComputerName $computername \n" + 
				"             \n" + 
				"            #Switch to determine the status of antivirus definitions and real-time protection. \n" + 
				"            #The values in this switch-statement are retrieved from the following website: http://community.kaseya.com/resources/m/knowexch/1020.aspx \n" + 
				"            switch ($AntiVirusProduct.productState) { \n" + 
				"            262144 {$defstatus = 'Up to date';$rtstatus = 'Disabled'}  \n" + 
				"            262160 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            266240 {$defstatus = 'Up to date';$rtstatus = 'Enabled'}  \n" + 
				"            266256 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            393216 {$defstatus = 'Up to date';$rtstatus = 'Disabled'}  \n" + 
				"            393232 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            393488 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            397312 {$defstatus = 'Up to date';$rtstatus = 'Enabled'}  \n" + 
				"            397328 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            397584 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            397568 { $defstatus = 'Up to date';$rtstatus = 'Enabled'} \n" + 
				"            393472 {$defstatus = 'Up to date';$rtstatus = 'Disabled'} \n" + 
				"            default {$defstatus = 'Unknown';$rtstatus = 'Unknown'}  \n" + 
				"                } \n" + 
				"             \n" + 
				"        \n" + 
				"             \n" + 
				"        foreach($AntiVirusProducts in $AntiVirusProduct){\n" + 
				"              switch ($AntiVirusProducts.productState) { \n" + 
				"            262144 {$defstatus = 'Up to date';$rtstatus = 'Disabled'}  \n" + 
				"            262160 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            266240 {$defstatus = 'Up to date';$rtstatus = 'Enabled'}  \n" + 
				"            266256 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            393216 {$defstatus = 'Up to date';$rtstatus = 'Disabled'}  \n" + 
				"            393232 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            393488 {$defstatus = 'Out of date';$rtstatus = 'Disabled'}  \n" + 
				"            397312 {$defstatus = 'Up to date';$rtstatus = 'Enabled'}  \n" + 
				"            397328 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            397584 {$defstatus = 'Out of date';$rtstatus = 'Enabled'}  \n" + 
				"            397568 { $defstatus = 'Up to date';$rtstatus = 'Enabled'} \n" + 
				"            393472 {$defstatus = 'Up to date';$rtstatus = 'Disabled'} \n" + 
				"            default {$defstatus = 'Unknown';$rtstatus = 'Unknown'}  \n" + 
				"                } \n" + 
				"            $latestdate = Get-Date $AntiVirusProducts.timestamp \n" + 
				"            $avTimestamp = $latestdate.toString('yyyy-MM-dd') \n" + 
				"             \n" + 
				"            $dateToday  =Get-Date -Format yyyy-MM-dd \n" + 
				"            $ts = New-TimeSpan -Start $avTimestamp -End $dateToday \n" + 
				"            if($ts.Days -gt 30){ \n" + 
				"            $defstatus = 'Out of date' \n" + 
				"            } \n" + 
				"            else{ \n" + 
				"            $defstatus ='Up to date' \n" + 
				"            } \n" + 
				"       \"$($AntiVirusProducts.displayName)\"+' -'\n" + 
				"        \"$rtstatus\"+'  (' \n" + 
				"        \"$defstatus\"+')%'\n" + 
				"        }\n" + 
				"            }Get-AntiVirusProduct",2);
		} 
		// The % markers become line breaks, so each product sits on its own line for the
		// per-product test below. The other path already ends its status text with newlines.
		String antivirus = result.replaceAll("%", "\n");
		// "Failed" is tested on the whole output and "Passed" on each product's line, last, so with
		// several products, one disabled and another enabled and up to date, the verdict is "Passed".
		if(result.contains("Disabled")) {
			antivirusDetails[1] = "Failed";
		}
		for (String product : antivirus.split("\n")) {
			if(product.contains("Enabled") && product.contains("Up to date")) {
				antivirusDetails[1] = "Passed";
			}
		}
		// The details slot holds the converted text with line breaks, not the raw output.
		antivirusDetails[0]= antivirus;
		return antivirusDetails;
	}
}
