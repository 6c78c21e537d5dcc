/*
 * Writes a batch-processing report as an HTML page to a file, by default a new temporary
 * "report_*.html" file in GAPConstants.REPORTS_DIR. Calls must start with open(), which creates
 * the writer that all other methods use and writes the head with embedded CSS, and end with
 * close(), which ends the page and closes the file. In between, a results table is built with
 * openDataTable, writeHeadings, one writeRecord per TaskResult and closeDataTable, and
 * writeSummary adds totals and timings. Row counters persist across writeRecord calls, and each
 * row's cells take the "success" or "error" CSS class from its result.
 */
package com.evtenia.cryptostudio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportWriter {

	private static Logger LOGGER = LoggerFactory.getLogger(ReportWriter.class);

	private File file = null;
	private BufferedWriter writer = null;
	/**
	 * rowId numbers rows in the "#" column and rowCount drives the stripes; both only ever
	 * increase, so the numbering continues across every table written by one instance.
	 */
	private int rowId = 0, rowCount = 0;
	private static final DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM);

	/**
	 * @throws IOException
	 */
	public ReportWriter() throws IOException {
		// createTempFile creates a new empty file with a unique name between the prefix and
		// suffix, and throws IOException if it cannot.
		this(File.createTempFile("report_", ".html",
				GAPConstants.REPORTS_DIR));
	}// Of constructor

	/**
	 * @param file
	 */
	public ReportWriter(File file) {
		// Rejecting null here means a missing file fails at construction instead of at open().
		if (file == null)
			throw new NullPointerException();
		this.file = file;
	}// Of constructor

	public File getLogFile() {
		return file;
	}// Of getLogFile

	/**
	 * FileWriter without append replaces any existing content of the file.
	 */
	public void open() throws IOException {
		writer = new BufferedWriter(new FileWriter(file));
		writer.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" "
				+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
		writer.newLine();
		writer.write("<html>");
		writer.newLine();
		writer.write("<head>");
		writer.newLine();
		writer.write("<title>Crypto Studio Report</title>");
		writer.newLine();
		// The styles must be written inside the head, before it is closed.
		writeStyles();
		writer.write("</head>");
		writer.newLine();
		writer.write("<body>");
		writer.newLine();
	}// Of open

	public void writeTitle(String title) throws IOException {
		writer.write("<h1>");
		// The title is not escaped, so any markup in it becomes part of the page.
		writer.write(title);
		writer.write("</h1>");
		writer.newLine();
	}// Of writeTitle

	public void openDataTable() throws IOException {
		writer.write("<table cellpadding=\"4\" cellspacing=\"0\">");
		writer.newLine();
	}// Of openDataTable

	/**
	 * Wraps the given headings with a leading "#" column and a trailing "Error, if any" column,
	 * matching the cells writeRecord emits around its data. A null heading becomes a blank cell,
	 * and the closing row tag is written without a newline.
	 */
	public void writeHeadings(String[] headings) throws IOException {
		writer.write("\t<tr>");
		writer.newLine();
		writer.write("\t\t<th nowrap>#</th>");
		writer.newLine();
		for (int i = 0; i < headings.length; i++) {
			writer.write("\t\t<th nowrap>");
			if (headings[i] == null)
				writer.write("&nbsp;");
			else
				writer.write(escapeEntities(headings[i]));
			writer.write("</th>");
			writer.newLine();
		}// Of for
		writer.write("\t\t<th nowrap>Error, if any</th>");
		writer.newLine();
		writer.write("\t</tr>");
	}// Of writeHeadings

	public void closeDataTable() throws IOException {
		writer.write("</table>");
		writer.newLine();
	}// Of closeDataTable

	public void writeRecord(TaskResult result) throws IOException {
		String style = result.isSuccess() ? "success" : "error";
		String styleOverride = "";
		// rowCount is 0 for the first record, so the 2nd, 4th and later even records get the
		// light-blue background; on the third call rowCount is 2 and no stripe is added.
		if (rowCount % 2 != 0)
			styleOverride = "style=\"background-color: #f3f8ff\" ";

		writer.write("\t<tr>");
		writer.newLine();

		// Pre-increment makes the first record show 1, the second 2.
		writer.write("\t\t<td class=\"" + style + "\" align=\"right\"" + styleOverride
				+ "nowrap>" + ++rowId + "</td>");
		writer.newLine();

		// One cell is emitted per element of getData(), independent of how many headings were
		// written.
		Object[] rowData = result.getData();
		for (int i = 0; i < rowData.length; i++) {
			if (rowData[i] == null) {
				writer.write("\t\t<td class=\"" + style + "\"" + styleOverride + "nowrap>");
				writer.write("&nbsp;");
			} else if (rowData[i] instanceof Boolean) {
				if (rowData[i].equals(Boolean.TRUE)) {
					writer.write("\t\t<td class=\"" + style + "\" align=\"center\""
							+ styleOverride + "nowrap>");
					writer.write("Y");
				}// Of if
				else {
					writer.write("\t\t<td class=\"" + style + "\" align=\"center\""
							+ styleOverride + "nowrap>");
					writer.write("N");
				}// Of else
			}// Of if
			else {
				writer.write("\t\t<td class=\"" + style + "\"" + styleOverride + "nowrap>");
				writer.write(escapeEntities(String.valueOf(rowData[i])));
			}// Of else
			writer.write("</td>");
			writer.newLine();
		}// Of for

		writer.write("\t\t<td class=\"" + style + "\"" + styleOverride + "nowrap>");
		String error = result.getError();
		// An empty error still gets &nbsp;, so the cell keeps its borders.
		writer.write(error == null ? "&nbsp;" : escapeEntities(error));
		writer.write("</td>");
		writer.newLine();

		writer.write("\t</tr>");
		writer.newLine();

		// Counted only after the whole row is written, so an IOException partway through leaves
		// the stripe count unchanged while rowId has already advanced.
		rowCount++;
	}// Of writeRecord

	/**
	 * Adds a "Summary" heading with a "summary" anchor and a second table listing the processed
	 * count, successes, failures, start and end times from epoch milliseconds, and elapsed time.
	 * Every other value cell gets the striped background.
	 */
	public void writeSummary(int totalCount, int errorCount, long start, long end)
			throws IOException {
		String styleOverride = "style=\"background-color: #f3f8ff\" ";

		writer.write("<h1><a name=\"summary\">Summary</a></h1>");
		writer.newLine();

		writer.write("<table cellpadding=\"4\" cellspacing=\"0\">");
		writer.newLine();

		writer.write("\t<tr>");
		writer.newLine();
		writer.write("\t\t<th align=\"left\">Number Of File(s) Processed</th>");
		writer.newLine();
		writer.write("\t\t<td>" + totalCount + "</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("\t\t<th align=\"left\">Successful</th>");
		writer.newLine();
		// Successes are derived, not passed in: 10 processed with 3 errors shows 7.
		writer.write("\t\t<td " + styleOverride + ">" + (totalCount - errorCount) + "</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("\t\t<th align=\"left\">Failed</th>");
		writer.newLine();
		writer.write("\t\t<td>" + errorCount + "</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("\t<tr>");
		writer.newLine();
		writer.write("\t\t<th align=\"left\">Start Date and Time</th>");
		writer.newLine();
		writer.write("\t\t<td " + styleOverride + ">" + df.format(new Date(start)) + "</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("\t<tr>");
		writer.newLine();
		writer.write("\t\t<th align=\"left\">End Date and Time</th>");
		writer.newLine();
		writer.write("\t\t<td>" + df.format(new Date(end)) + "</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("\t<tr>");
		writer.newLine();
		writer.write("\t\t<th align=\"left\">Time Taken</th>");
		writer.newLine();
		// Integer division truncates to whole seconds: start 1000 and end 3500 give 2500 ms, shown
		// as "2 seconds".
		writer.write("\t\t<td " + styleOverride + ">" + (end - start) / 1000 + " seconds</td>");
		writer.newLine();
		writer.write("\t</tr>");
		writer.newLine();

		writer.write("</table>");
		writer.newLine();
	}// Of writeSummary

	/**
	 * Failures while writing the closing tags or flushing are logged, not thrown; the writer is
	 * still closed in finally and any error from that is ignored. Requires open() to have been
	 * called.
	 */
	public void close() {
		try {
			writer.write("</body>");
			writer.write("</html>");
			writer.flush();
		}// Of try
		catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
		}// Of catch
		finally {
			try {
				writer.close();
			}// Of try
			catch (IOException e) {
			}// Of catch
		}// Finally
	}// Of close

	/**
	 * Embedded CSS wrapped in HTML comment markers. The td.success and td.error rules come after
	 * the plain td rule, so they override its colour, and success cells drop their right border.
	 */
	private void writeStyles() throws IOException {
		writer.write("<style type=\"text/css\">");
		writer.newLine();
		writer.write("<!--");
		writer.newLine();

		writer.write("body {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("background-color: #FFFFFF;");
		writer.newLine();
		writer.write("margin: 10px;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("h1 {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 12px;");
		writer.newLine();
		writer.write("color: #000000;");
		writer.newLine();
		writer.write("background-position: center;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("th {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("font-weight: bold;");
		writer.newLine();
		writer.write("color: #FFFFFF;");
		writer.newLine();
		writer.write("background-color: #00529b;");
		writer.newLine();
		writer.write("border-style: solid;");
		writer.newLine();
		writer.write("border-width: 1px;");
		writer.newLine();
		writer.write("border-color: #93b8d8;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("td {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("color: #000000;");
		writer.newLine();
		writer.write("border-style: solid;");
		writer.newLine();
		writer.write("border-width: 1px;");
		writer.newLine();
		writer.write("border-color: #93b8d8;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("td.success {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("color: #000000;");
		writer.newLine();
		writer.write("border-right: none;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("td.error {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("color: #ff0000;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("a:link {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("color: #0000FF;");
		writer.newLine();
		writer.write("text-decoration: underline;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("a:visited {");
		writer.newLine();
		writer.write("font-family: Arial, Helvetica, sans-serif;");
		writer.newLine();
		writer.write("font-size: 10px;");
		writer.newLine();
		writer.write("color: #0000FF;");
		writer.newLine();
		writer.write("text-decoration: underline;");
		writer.newLine();
		writer.write("}");
		writer.newLine();

		writer.write("-->");
		writer.newLine();
		writer.write("</style>");
		writer.newLine();
	}// Of writeStyles

	/**
	 * Escapes/HTML-encodes a string.
	 * 
	 * @param input
	 *            The string which is to be escaped.
	 * 
	 * @return Escaped string
	 */
	private String escapeEntities(String input) {
		// Null gives null; the callers in this class check for null before calling and write a
		// non-breaking space instead.
		if (input == null)
			return null;

		int i, length = input.length();
		char ch;
		// Sized to the input length and grows as entities lengthen the text.
		StringBuffer output = new StringBuffer(length);

		for (i = 0; i < length; i++) {
			ch = input.charAt(i);

			switch (ch) {
			case '<':
				output.append("&lt;");
				break;

			case '>':
				output.append("&gt;");
				break;

			// Every character is escaped in one pass, so "&" is never escaped twice: "a<b&c"
			// becomes "a&lt;b&amp;c".
			case '&':
				output.append("&amp;");
				break;

			// Double quotes are escaped so the text can also sit inside double-quoted attribute
			// values; single quotes are left as they are.
			case '"':
				output.append("&quot;");
				break;

			default:
				output.append(ch);
				break;
			}// Of switch
		}// Of for

		return output.toString();
	}// Of escapeEntities
}// Of class ReportWriter
