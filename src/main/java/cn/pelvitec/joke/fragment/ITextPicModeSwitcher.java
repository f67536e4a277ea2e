/*
 * Lets a caller turn a text-only display mode on or off.
 */
package cn.pelvitec.joke.fragment;

public interface ITextPicModeSwitcher {//文字模式的接口
	void enableTextMode(boolean enable);
}
