package cn.pelvitec.joke.enums;

/**
 * @description:笑话--贴图的type
 */
public enum JokeImageTopicType {
	TEXT_ONLY,// 纯标题
	IMAGE_TEXT,// 标题+图片
}
