/*
 * Holds one map from RequestKey codes to endpoint URLs, filled once in the private constructor
 * from the configured server host, which RequestHelper reads through shareURLManager.
 */
package cn.pelvitec.joke.util.net;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class URLManager {

    /*********************************** mainDomain ********************************************/
    /* The system property joke.server points the app at another server, e.g. http://127.0.0.1:8080 */
    static final String ServerHost = System.getProperty("joke.server", "http://m.jokeapi.example");
    /**
     * Both endpoints are built when the class initialises, so joke.server must be set before first
     * use; changing it later leaves these strings as they were.
     */
    public static final String JokeDomain = ServerHost + "/api/api.php";
    /* 检测新的版本的地址 */
    static final String CheckNewDomain = ServerHost + "/apk/update.php";

    /*****************************************************************************************/

    /********************* singleton ***********************************/
    private static URLManager singleton;

    /**
     * Creates the instance on first call and returns the same one afterwards, so all helpers share
     * one map.
     */
    public static URLManager shareURLManager() {

        if (singleton == null) {
            singleton = new URLManager();
        }
        return singleton;
    }

    /***************************** define some url ********************************/

    /**
     * urlHash
     */
    public HashMap<Integer, String> urlHash = new LinkedHashMap<Integer, String>(20);
    
    /*  生成 REQUEST_URL 的 init 方法 */
    private URLManager() {
        // Registers all ten RequestKey codes: the update check goes to CheckNewDomain and every
        // other code to JokeDomain. urlHash is public, so callers can add or replace entries
        // later.
        super();
        /* 首页段子 */
        this.urlHash.put(RequestKey.REQUEST_GET_JOKE, JokeDomain);
        /* 首页段子的纯文本 */
        this.urlHash.put(RequestKey.REQUEST_GET_JOKE_ONLY_TXT, JokeDomain);
        /* 段子详情 */
        this.urlHash.put(RequestKey.REQUEST_GET_JOKE_ITEM, JokeDomain);
        /* 精华段子 */
        this.urlHash.put(RequestKey.REQUEST_GET_SELECTED, JokeDomain);
        /* 图片 */
        this.urlHash.put(RequestKey.REQUEST_GET_PIC, JokeDomain);
        /* 段子 */
        this.urlHash.put(RequestKey.REQUEST_GET_DUANZI, JokeDomain);
        /* 精华段子 仅文本 */
        this.urlHash.put(RequestKey.REQUEST_GET_SELECTED_ONLY_TXT, JokeDomain);
        /* 段子详情 */
        this.urlHash.put(RequestKey.REQUEST_GET_SELECTED_ITEM, JokeDomain);
        /* 检测新的更新 */
        this.urlHash.put(RequestKey.REQUEST_GET_UPDATE, CheckNewDomain);
        /* 推荐 */
        this.urlHash.put(RequestKey.REQUEST_GET_SUGGEST, JokeDomain);
    }
}
