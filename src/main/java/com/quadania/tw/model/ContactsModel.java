package com.quadania.tw.model;

/**
 * A row of a contact picker: a friend ("1"), colleague ("2") or group ("3"), or the "more" entry
 * after a section.
 */
public class ContactsModel {

    private String id;
    private String name;
    private String avatar;
    private String type;
    private String letter;
    private boolean often;
    private boolean more;
    private boolean empty;

    public ContactsModel() {
    }

    public ContactsModel(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * The "more" entry shown after the section of the given type.
     */
    public static ContactsModel MORE(String type) {
        ContactsModel model = new ContactsModel();
        model.type = type;
        model.more = true;
        return model;
    }

    /**
     * Marks an entry whose member or group is no longer known locally.
     */
    public void setEmpty() {
        this.empty = true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isOften() {
        return often;
    }

    public void setOften(boolean often) {
        this.often = often;
    }

    public boolean isMore() {
        return more;
    }

    public boolean isEmpty() {
        return empty;
    }

}
