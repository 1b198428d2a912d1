package com.quadania.tw.activity.square;

/**
 * 编辑民调正文（标题和说明文字），与 EditArticleActivity 相同
 */
public class VoteEditActivity extends EditArticleActivity {
}
