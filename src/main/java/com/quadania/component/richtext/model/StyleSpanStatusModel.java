/*
 * Holds a flat set of independent int values, one per named property, on top of whatever
 * BaseRichUrlModel carries, and exposes each through a matching get and set pair. No method reads
 * or writes more than its own field, so properties share no state and need no call order; a value
 * stays as set until its own setter is called again. Every field starts at 0 when an instance is
 * created, and no setter checks its argument, so negative or very large values are stored exactly
 * as given.
 */
package com.quadania.component.richtext.model;

/**
 * Because it extends BaseRichUrlModel, an instance can be passed wherever that type is expected.
 * Every accessor follows the JavaBeans get/set naming pattern, so bean introspection derives
 * property names by lowercasing the first letter after get or set. For example, getShowborders
 * gives the property showborders and getBidiltr gives bidiltr, so renaming a method also renames
 * the property such tools see.
 */
public class StyleSpanStatusModel extends BaseRichUrlModel {
    

    /**
     * Like every field below, this is a private int with no initializer, so it reads 0 until
     * setShowborders is called. It can only be reached through its accessors, including from
     * subclasses.
     */
    private int showborders;

    /**
     * Being a primitive int, this field cannot hold null, so a property that was never set cannot
     * be told apart from one explicitly set to 0.
     */
    private int contextmenu;

    private int about;

    /**
     * The digits in this name are kept as they are by introspection: getA11yhelp maps to the
     * property a11yhelp.
     */
    private int a11yhelp;

    private int bold;

    private int italic;

    private int underline;

    private int strike;

    private int subscript;

    private int superscript;

    /**
     * This field and bidirtl below differ only in their last three letters but are separate
     * storage, so setting one leaves the other unchanged.
     */
    private int bidiltr;

    private int bidirtl;

    private int blockquote;

    private int paste;

    private int colordialog;

    private int templates;

    private int creatediv;

    private int editdiv;

    private int removediv;

    private int toolbarfocus;

    private int enter;

    private int shiftenter;

    private int find;

    private int replace;

    private int flash;

    private int form;

    private int checkbox;

    private int radio;

    private int textfield;

    private int textarea;

    /**
     * The select field is distinct from selectall further down; setSelect and setSelectall write
     * different fields.
     */
    private int select;

    private int button;

    private int imagebutton;

    private int hiddenfield;

    private int horizontalrule;

    private int iframe;

    private int image;

    private int indent;

    private int smiley;

    private int justifyleft;

    private int justifycenter;

    private int justifyright;

    private int justifyblock;

    private int language;

    private int link;

    private int anchor;

    private int removeanchor;

    private int numberedlist;

    private int bulletedlist;

    private int numberedliststyle;

    private int bulletedliststyle;

    private int maximize;

    private int newpage;

    private int pagebreak;

    private int pastetext;

    private int pastefromword;

    private int preview;

    private int print;

    private int removeformat;

    private int selectall;

    private int showblocks;

    private int source;

    private int specialchar;

    /**
     * This field and blurback are separate. For example, setting blur to 1 leaves getBlurback
     * returning whatever it held before, 0 if never set.
     */
    private int blur;

    private int blurback;

    private int selectnextcell;

    private int selectpreviouscell;

    private int table;

    private int tableproperties;

    private int tabledelete;

    private int cellproperties;

    private int rowdelete;

    private int rowinsertbefore;

    private int rowinsertafter;

    private int columndelete;

    private int columninsertbefore;

    private int columninsertafter;

    private int celldelete;

    private int cellmerge;

    private int cellmergeright;

    private int cellmergedown;

    private int cellverticalsplit;

    private int cellhorizontalsplit;

    private int cellinsertbefore;

    private int cellinsertafter;

    private int checkspell;

    private int elementspathfocus;

    private int accesspreviousspace;

    private int accessnextspace;

    private int unlink;

    private int undo;

    private int cut;

    private int copy;

    /**
     * Returns the stored value directly, with no computation or substitution, so an unset property
     * yields 0.
     */
    public int getShowborders() {
        return showborders;
    }

    /**
     * Overwrites the previous value without comparison or validation; after setShowborders(2) then
     * setShowborders(5), the getter returns 5.
     */
    public void setShowborders(int showborders) {
        this.showborders = showborders;
    }

    public int getContextmenu() {
        return contextmenu;
    }

    public void setContextmenu(int contextmenu) {
        this.contextmenu = contextmenu;
    }

    public int getAbout() {
        return about;
    }

    public void setAbout(int about) {
        this.about = about;
    }

    /**
     * Introspection exposes this getter as the readable side of property a11yhelp, matching
     * setA11yhelp below.
     */
    public int getA11yhelp() {
        return a11yhelp;
    }

    public void setA11yhelp(int a11yhelp) {
        this.a11yhelp = a11yhelp;
    }

    public int getBold() {
        return bold;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public int getItalic() {
        return italic;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public int getUnderline() {
        return underline;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }

    public int getStrike() {
        return strike;
    }

    public void setStrike(int strike) {
        this.strike = strike;
    }

    public int getSubscript() {
        return subscript;
    }

    public void setSubscript(int subscript) {
        this.subscript = subscript;
    }

    public int getSuperscript() {
        return superscript;
    }

    public void setSuperscript(int superscript) {
        this.superscript = superscript;
    }

    /**
     * Reads only bidiltr; it never consults bidirtl, even though the names are nearly identical.
     */
    public int getBidiltr() {
        return bidiltr;
    }

    public void setBidiltr(int bidiltr) {
        this.bidiltr = bidiltr;
    }

    public int getBidirtl() {
        return bidirtl;
    }

    /**
     * Writes only bidirtl; a caller wanting both values set must call setBidiltr as well.
     */
    public void setBidirtl(int bidirtl) {
        this.bidirtl = bidirtl;
    }

    public int getBlockquote() {
        return blockquote;
    }

    public void setBlockquote(int blockquote) {
        this.blockquote = blockquote;
    }

    public int getPaste() {
        return paste;
    }

    public void setPaste(int paste) {
        this.paste = paste;
    }

    public int getColordialog() {
        return colordialog;
    }

    public void setColordialog(int colordialog) {
        this.colordialog = colordialog;
    }

    public int getTemplates() {
        return templates;
    }

    public void setTemplates(int templates) {
        this.templates = templates;
    }

    public int getCreatediv() {
        return creatediv;
    }

    public void setCreatediv(int creatediv) {
        this.creatediv = creatediv;
    }

    public int getEditdiv() {
        return editdiv;
    }

    public void setEditdiv(int editdiv) {
        this.editdiv = editdiv;
    }

    public int getRemovediv() {
        return removediv;
    }

    public void setRemovediv(int removediv) {
        this.removediv = removediv;
    }

    public int getToolbarfocus() {
        return toolbarfocus;
    }

    public void setToolbarfocus(int toolbarfocus) {
        this.toolbarfocus = toolbarfocus;
    }

    public int getEnter() {
        return enter;
    }

    public void setEnter(int enter) {
        this.enter = enter;
    }

    public int getShiftenter() {
        return shiftenter;
    }

    public void setShiftenter(int shiftenter) {
        this.shiftenter = shiftenter;
    }

    public int getFind() {
        return find;
    }

    public void setFind(int find) {
        this.find = find;
    }

    public int getReplace() {
        return replace;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public int getCheckbox() {
        return checkbox;
    }

    public void setCheckbox(int checkbox) {
        this.checkbox = checkbox;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getTextfield() {
        return textfield;
    }

    public void setTextfield(int textfield) {
        this.textfield = textfield;
    }

    public int getTextarea() {
        return textarea;
    }

    public void setTextarea(int textarea) {
        this.textarea = textarea;
    }

    /**
     * Returns the select field only; it does not combine its value with selectall or any other
     * field.
     */
    public int getSelect() {
        return select;
    }

    /**
     * Stores any int, including negatives, since the setter imposes no range.
     */
    public void setSelect(int select) {
        this.select = select;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getImagebutton() {
        return imagebutton;
    }

    public void setImagebutton(int imagebutton) {
        this.imagebutton = imagebutton;
    }

    public int getHiddenfield() {
        return hiddenfield;
    }

    public void setHiddenfield(int hiddenfield) {
        this.hiddenfield = hiddenfield;
    }

    public int getHorizontalrule() {
        return horizontalrule;
    }

    public void setHorizontalrule(int horizontalrule) {
        this.horizontalrule = horizontalrule;
    }

    public int getIframe() {
        return iframe;
    }

    public void setIframe(int iframe) {
        this.iframe = iframe;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getSmiley() {
        return smiley;
    }

    public void setSmiley(int smiley) {
        this.smiley = smiley;
    }

    public int getJustifyleft() {
        return justifyleft;
    }

    public void setJustifyleft(int justifyleft) {
        this.justifyleft = justifyleft;
    }

    public int getJustifycenter() {
        return justifycenter;
    }

    public void setJustifycenter(int justifycenter) {
        this.justifycenter = justifycenter;
    }

    public int getJustifyright() {
        return justifyright;
    }

    public void setJustifyright(int justifyright) {
        this.justifyright = justifyright;
    }

    public int getJustifyblock() {
        return justifyblock;
    }

    public void setJustifyblock(int justifyblock) {
        this.justifyblock = justifyblock;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLink() {
        return link;
    }

    public void setLink(int link) {
        this.link = link;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public int getRemoveanchor() {
        return removeanchor;
    }

    public void setRemoveanchor(int removeanchor) {
        this.removeanchor = removeanchor;
    }

    public int getNumberedlist() {
        return numberedlist;
    }

    public void setNumberedlist(int numberedlist) {
        this.numberedlist = numberedlist;
    }

    public int getBulletedlist() {
        return bulletedlist;
    }

    public void setBulletedlist(int bulletedlist) {
        this.bulletedlist = bulletedlist;
    }

    /**
     * Reads numberedliststyle, which is independent of numberedlist; the two getters return
     * different fields.
     */
    public int getNumberedliststyle() {
        return numberedliststyle;
    }

    public void setNumberedliststyle(int numberedliststyle) {
        this.numberedliststyle = numberedliststyle;
    }

    /**
     * Reads bulletedliststyle, a separate field from bulletedlist, so setting one leaves the other
     * unchanged.
     */
    public int getBulletedliststyle() {
        return bulletedliststyle;
    }

    public void setBulletedliststyle(int bulletedliststyle) {
        this.bulletedliststyle = bulletedliststyle;
    }

    public int getMaximize() {
        return maximize;
    }

    public void setMaximize(int maximize) {
        this.maximize = maximize;
    }

    public int getNewpage() {
        return newpage;
    }

    public void setNewpage(int newpage) {
        this.newpage = newpage;
    }

    public int getPagebreak() {
        return pagebreak;
    }

    public void setPagebreak(int pagebreak) {
        this.pagebreak = pagebreak;
    }

    public int getPastetext() {
        return pastetext;
    }

    public void setPastetext(int pastetext) {
        this.pastetext = pastetext;
    }

    public int getPastefromword() {
        return pastefromword;
    }

    public void setPastefromword(int pastefromword) {
        this.pastefromword = pastefromword;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public int getPrint() {
        return print;
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public int getRemoveformat() {
        return removeformat;
    }

    public void setRemoveformat(int removeformat) {
        this.removeformat = removeformat;
    }

    /**
     * Returns selectall, a separate field from select, despite the shared prefix.
     */
    public int getSelectall() {
        return selectall;
    }

    public void setSelectall(int selectall) {
        this.selectall = selectall;
    }

    public int getShowblocks() {
        return showblocks;
    }

    public void setShowblocks(int showblocks) {
        this.showblocks = showblocks;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSpecialchar() {
        return specialchar;
    }

    public void setSpecialchar(int specialchar) {
        this.specialchar = specialchar;
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    /**
     * Returns blurback only; the blur field is read by getBlur.
     */
    public int getBlurback() {
        return blurback;
    }

    public void setBlurback(int blurback) {
        this.blurback = blurback;
    }

    public int getSelectnextcell() {
        return selectnextcell;
    }

    public void setSelectnextcell(int selectnextcell) {
        this.selectnextcell = selectnextcell;
    }

    /**
     * Both the getter name and the field keep the long lowercase form selectpreviouscell, so the
     * introspected property name is selectpreviouscell.
     */
    public int getSelectpreviouscell() {
        return selectpreviouscell;
    }

    public void setSelectpreviouscell(int selectpreviouscell) {
        this.selectpreviouscell = selectpreviouscell;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public int getTableproperties() {
        return tableproperties;
    }

    public void setTableproperties(int tableproperties) {
        this.tableproperties = tableproperties;
    }

    public int getTabledelete() {
        return tabledelete;
    }

    public void setTabledelete(int tabledelete) {
        this.tabledelete = tabledelete;
    }

    public int getCellproperties() {
        return cellproperties;
    }

    public void setCellproperties(int cellproperties) {
        this.cellproperties = cellproperties;
    }

    public int getRowdelete() {
        return rowdelete;
    }

    public void setRowdelete(int rowdelete) {
        this.rowdelete = rowdelete;
    }

    public int getRowinsertbefore() {
        return rowinsertbefore;
    }

    public void setRowinsertbefore(int rowinsertbefore) {
        this.rowinsertbefore = rowinsertbefore;
    }

    public int getRowinsertafter() {
        return rowinsertafter;
    }

    public void setRowinsertafter(int rowinsertafter) {
        this.rowinsertafter = rowinsertafter;
    }

    public int getColumndelete() {
        return columndelete;
    }

    public void setColumndelete(int columndelete) {
        this.columndelete = columndelete;
    }

    public int getColumninsertbefore() {
        return columninsertbefore;
    }

    public void setColumninsertbefore(int columninsertbefore) {
        this.columninsertbefore = columninsertbefore;
    }

    public int getColumninsertafter() {
        return columninsertafter;
    }

    public void setColumninsertafter(int columninsertafter) {
        this.columninsertafter = columninsertafter;
    }

    public int getCelldelete() {
        return celldelete;
    }

    public void setCelldelete(int celldelete) {
        this.celldelete = celldelete;
    }

    /**
     * Reads cellmerge, which is stored separately from cellmergeright and cellmergedown.
     */
    public int getCellmerge() {
        return cellmerge;
    }

    public void setCellmerge(int cellmerge) {
        this.cellmerge = cellmerge;
    }

    /**
     * Returns cellmergeright alone; it does not derive its value from cellmerge.
     */
    public int getCellmergeright() {
        return cellmergeright;
    }

    public void setCellmergeright(int cellmergeright) {
        this.cellmergeright = cellmergeright;
    }

    /**
     * Returns cellmergedown alone; each of the three merge-named fields must be set through its
     * own setter.
     */
    public int getCellmergedown() {
        return cellmergedown;
    }

    public void setCellmergedown(int cellmergedown) {
        this.cellmergedown = cellmergedown;
    }

    public int getCellverticalsplit() {
        return cellverticalsplit;
    }

    public void setCellverticalsplit(int cellverticalsplit) {
        this.cellverticalsplit = cellverticalsplit;
    }

    public int getCellhorizontalsplit() {
        return cellhorizontalsplit;
    }

    public void setCellhorizontalsplit(int cellhorizontalsplit) {
        this.cellhorizontalsplit = cellhorizontalsplit;
    }

    public int getCellinsertbefore() {
        return cellinsertbefore;
    }

    public void setCellinsertbefore(int cellinsertbefore) {
        this.cellinsertbefore = cellinsertbefore;
    }

    public int getCellinsertafter() {
        return cellinsertafter;
    }

    public void setCellinsertafter(int cellinsertafter) {
        this.cellinsertafter = cellinsertafter;
    }

    public int getCheckspell() {
        return checkspell;
    }

    public void setCheckspell(int checkspell) {
        this.checkspell = checkspell;
    }

    public int getElementspathfocus() {
        return elementspathfocus;
    }

    public void setElementspathfocus(int elementspathfocus) {
        this.elementspathfocus = elementspathfocus;
    }

    /**
     * The introspected property name here is accesspreviousspace, taken from the getter name after
     * get with the first letter lowercased.
     */
    public int getAccesspreviousspace() {
        return accesspreviousspace;
    }

    public void setAccesspreviousspace(int accesspreviousspace) {
        this.accesspreviousspace = accesspreviousspace;
    }

    public int getAccessnextspace() {
        return accessnextspace;
    }

    public void setAccessnextspace(int accessnextspace) {
        this.accessnextspace = accessnextspace;
    }

    public int getUnlink() {
        return unlink;
    }

    public void setUnlink(int unlink) {
        this.unlink = unlink;
    }

    public int getUndo() {
        return undo;
    }

    public void setUndo(int undo) {
        this.undo = undo;
    }

    public int getCut() {
        return cut;
    }

    public void setCut(int cut) {
        this.cut = cut;
    }

    /**
     * Returns copy; like every other getter in this class, it performs no side effect, so calling
     * it any number of times does not change state.
     */
    public int getCopy() {
        return copy;
    }

    /**
     * Last of the accessor pairs. Adding a property means adding a private int field plus a get
     * and set pair in the same pattern, or bean introspection will not expose it.
     */
    public void setCopy(int copy) {
        this.copy = copy;
    }

}
