/*
 * Stores values in a single SharedPreferences file, opened in multi-process mode and shared
 * through a singleton. Objects are saved by Java serialization, Base64-encoded into a string
 * entry, and loadObj reverses those steps. init must run before getSingleton, since the
 * constructor and the reopen checks read the static context.
 */
package cn.pelvitec.joke.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class FLASharedPreferences {
	private static final String SP_KEY = "FLAinSKY";
	SharedPreferences sp;
	/**
	 * MODE_MULTI_PROCESS makes the preferences file reload from disk when it is opened again, so
	 * other processes' writes can be seen.
	 */
	private int sMode = Context.MODE_MULTI_PROCESS;
	private static FLASharedPreferences singleton;
	private static Context mContext;
	private FLASharedPreferences() {
		sp = mContext.getSharedPreferences(SP_KEY, sMode);
	}

	public static FLASharedPreferences getSingleton() {
		if (singleton == null) {
			singleton = new FLASharedPreferences();
		}
		return singleton;
	}

	public static void init(Context context) {
		FLASharedPreferences.mContext = context;
		singleton = new FLASharedPreferences();
	}

	/**
	 * 判断SP中是否含有某个key的值
	 * 
	 * @param key
	 * @return
	 */
	public boolean contains(String key) {
		// Each accessor reopens the preferences if the field is null, using the same file name and
		// mode as the constructor.
		if (sp == null) {
			sp = mContext.getSharedPreferences(SP_KEY, sMode);
		}

		return sp.contains(key);
	}

	/**
	 * 存一个object
	 * @param key
	 * @param obj
	 */
	public void saveObj(String key, Object obj) {
		if (sp == null) {
			sp = mContext.getSharedPreferences(SP_KEY, sMode);
		}
		ByteArrayOutputStream bytesOut = null;
		ObjectOutputStream objectOut = null;
		try {
			bytesOut = new ByteArrayOutputStream();
			objectOut = new ObjectOutputStream(bytesOut);
			// obj must be serializable; otherwise writeObject throws an IOException, which is
			// caught, and nothing is stored under the key.
			objectOut.writeObject(obj);
			String productBase64 = new String(Base64.encodeBase64(bytesOut
					.toByteArray()));
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, productBase64);
			// commit writes synchronously and blocks the caller until the file is saved.
			editor.commit();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {// 释放分配的资源
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bytesOut != null) {
				try {
					bytesOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public Object loadObj(String key) {
		if (sp == null) {
			sp = mContext.getSharedPreferences(SP_KEY, sMode);
		}
		Object obj = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream bis = null;
		// A missing key yields an empty string, hence an empty byte array; the ObjectInputStream
		// constructor then hits end of stream, and the catch leaves obj null.
		String productBase64 = sp.getString(key, "");
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
		bais = new ByteArrayInputStream(base64);
		try {
			bis = new ObjectInputStream(bais);
			obj = bis.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {// 释放分配的资源
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null means the key is absent, the data is unreadable, or its class cannot be found; the
		// caller has to cast any other result.
		return obj;
	}

}
