package com.galnera.base;

/**
 * 如同java中所有object的基类，bean的接口定义，每个IColorful对象都可以是一个bean，可被容器管理
 * */
public interface IColorful {

}
