package cn.pelvitec.joke.offline;

import cn.pelvitec.joke.data.BasicJokeInfo;

import java.util.List;

/**
 * Receives jokes converted from loaded data.
 */
public interface IDataConvertListener {
	void onDataLoaded(int resultcode, List<? extends BasicJokeInfo> list, Object tag);
}
