/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.pelvitec.joke.data;

public class TopicPicInfo {
}
