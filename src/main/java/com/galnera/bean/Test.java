package com.galnera.bean;

/**
 * A row of TestResponse's "rows"; nothing reads its contents.
 */
public class Test {
}
