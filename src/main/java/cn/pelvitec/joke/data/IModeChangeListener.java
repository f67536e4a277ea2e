/*
 * Callback that is told whether the day theme (true) or the night theme applies.
 */
package cn.pelvitec.joke.data;

public interface IModeChangeListener {

	void onModeChange(boolean day);
}
