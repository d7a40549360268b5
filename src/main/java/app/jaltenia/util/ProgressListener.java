/*
 * Receives integer progress values; MultipartUpload reports to AsyncUpload through it.
 */
package app.jaltenia.util;

public interface ProgressListener 

{
	public void onProgressUpdate(int progress);
}
