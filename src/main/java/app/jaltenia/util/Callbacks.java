/*
 * No-argument hook that AsyncUpload runs after a successful upload.
 */
package app.jaltenia.util;

public interface Callbacks 
{
	public void callback();
}
