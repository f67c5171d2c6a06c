package com.peldatix.foodmenu.activity;

import android.app.Activity;

/**
 * 界面基类：子类各自实现 onCreate、进度框和返回按钮，这里不需要公共方法
 */
public class BaseActivity extends Activity {
}
