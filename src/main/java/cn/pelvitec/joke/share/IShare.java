package cn.pelvitec.joke.share;

/**
 * A share target.
 */
public interface IShare {

	/**
	 * Sends the content to the target; the result is shown to the user.
	 */
	void sendShareContent(ShareContent shareContent);
}
