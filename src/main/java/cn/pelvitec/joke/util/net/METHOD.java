/*
 * Four HTTP request methods as enum constants.
 */
package cn.pelvitec.joke.util.net;

public enum METHOD {
    GET,
    POST,
    PUT,
    DELETE
}
