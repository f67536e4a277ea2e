/*
 * Integer codes for each request type; URLManager maps every code to its URL, and RequestHelper
 * echoes the code in callbacks.
 */
package cn.pelvitec.joke.util.net;

public class RequestKey {

    /********************** 请求的类型
     * ****************************************************/

    public final static int REQUEST_GET_JOKE = 1;
    public final static int REQUEST_GET_JOKE_ONLY_TXT = 2;
    public final static int REQUEST_GET_JOKE_ITEM = 3;

    public final static int REQUEST_GET_SELECTED = 11;
    public final static int REQUEST_GET_SELECTED_ONLY_TXT = 12;
    public final static int REQUEST_GET_SELECTED_ITEM = 13;
    public final static int REQUEST_GET_PIC = 16;
    public final static int REQUEST_GET_DUANZI = 17;
    /**
     * Codes must stay distinct, because each is a urlHash key and a second put with the same key
     * replaces the first URL.
     */
    public final static int REQUEST_GET_UPDATE = 14;
    public final static int REQUEST_GET_SUGGEST = 15;

}
