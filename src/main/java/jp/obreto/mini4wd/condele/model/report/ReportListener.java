/*
 * Callback interface that receives a report as a JSON string.
 */
package jp.obreto.mini4wd.condele.model.report;

public interface ReportListener {
	public void sendReport(String json);
}
