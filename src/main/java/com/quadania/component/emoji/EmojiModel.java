/*
 * Holds one emoji entry: a drawable resource id, the coding string used as the lookup key, a
 * display name, and a user-expression flag. EmojiManager builds these for its table and hands out
 * copies from copyEmojiModel when it flags entries, so the shared entries stay unchanged.
 */
package com.quadania.component.emoji;

import com.quadania.component.R;

public class EmojiModel {
    public static final String DEL = "del";
    public static final int DEL_RES = R.drawable.ic_emoji_del;

    /**
     * Stored as 1 or 0 by setUserExpression; getUserExpression exposes the raw int.
     */
    private int userExpression;
    private int drawable;
    private String coding;
    private String name;

    public EmojiModel() {

    }

    public EmojiModel(int drawable, String coding, String name) {
        this.drawable = drawable;
        this.coding = coding;
        this.name = name;

    }

    public void setUserExpression(boolean isUserExpression){
        if(isUserExpression){
            userExpression = 1;
        }else {
            userExpression = 0;
        }
    }

    public int getUserExpression(){
        return userExpression;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getCoding() {
        return coding;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }

    /**
     * Builds a fresh object field by field; every field is a primitive or a String.
     */
    public EmojiModel copyEmojiModel(){
        EmojiModel newModel = new EmojiModel();
        newModel.setUserExpression(userExpression == 1 ? true:false);
        newModel.setCoding(coding);
        newModel.setDrawable(drawable);
        newModel.setName(name);
        return newModel;

    }

    public String getName() {

        return name;

    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out name and the user-expression flag.
        return "EmojiModel [drawable=" + drawable + ", coding=" + coding + "]";
    }

}
