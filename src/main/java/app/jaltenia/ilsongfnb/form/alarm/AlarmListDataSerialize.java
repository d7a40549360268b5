/*
 * Immutable alarm entry built from one server reply row; being Serializable lets
 * AlarmListManagerActivity pass a selected entry to AlarmSetActivity through a Bundle.
 */
package app.jaltenia.ilsongfnb.form.alarm;

import java.io.Serializable;

public class AlarmListDataSerialize implements Serializable{
	private String m_alarmListId;
	private String m_datetime;
	private String m_content;
	/**
	 * Parsed from the request_code text with Long.parseLong when the entry is built.
	 */
	private long m_requestCode;

	public AlarmListDataSerialize(String id, String datetime, String content, long requestCode) {
		m_alarmListId = id;
		m_datetime = datetime;
		m_content = content;
		m_requestCode = requestCode;
	}

	public String getAlarmListId() {
		return m_alarmListId;
	}

	public String getDateTime() {
		return m_datetime;
	}

	public String getContent() {
		return m_content;
	}

	public long getRequestCode() {
		return m_requestCode;
	}
}
