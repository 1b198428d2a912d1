/*
 * Plain holder for a version check result: version string, status code, update address, note, size
 * and two int flags for whether an update, and a forced update, apply.
 */
package com.quadania.tw.model;

public class VersionModel
{
    /** 版本号 */
    private String version;
    /** 状态码 */
    private int code;
    /** 更新地址 */
    private String updateUrl;
    /** 更新说明 */
    private String note;
    /**
     * 更新大小
     */
    private String size;
    /** 是否需要强制更新 */
    private int forcedUpdate;
    /**
     * 是否需要更新
     */
    private int update;
    
    public int getCode()
    {
        return code;
    }
    
    /**
     * Returns the flag exactly as stored. This class gives no meaning to its values, so callers
     * decide which number means a forced update.
     */
    public int getForcedUpdate()
    {
        return forcedUpdate;
    }
    
    public String getNote()
    {
        return note;
    }
    
    public String getSize()
    {
        return size;
    }
    
    /**
     * Read-only from this class's point of view. Among the declared methods there is no setter for
     * update, so its value comes from whatever populates the field directly.
     */
    public int getUpdate()
    {
        return update;
    }
    
    public String getUpdateUrl()
    {
        return updateUrl;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public void setForcedUpdate(int forcedUpdate)
    {
        this.forcedUpdate = forcedUpdate;
    }
    
    public void setNote(String note)
    {
        this.note = note;
    }
    
    public void setSize(String size)
    {
        this.size = size;
    }
    
    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
}
