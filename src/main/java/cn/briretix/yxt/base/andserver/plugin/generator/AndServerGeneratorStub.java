package cn.briretix.yxt.base.andserver.plugin.generator;

/**
 * AndServer 插件生成器的空占位类。
 */
public final class AndServerGeneratorStub {
}
