/*
 * Holds per-status task counts that Gson fills from the JSON keys NEW, DELAY, PROCEEDING, DONE,
 * NOT_APPRAISED, READY and ALL, exposed through plain getters and setters.
 */
package com.quadania.tw.model;

import com.google.gson.annotations.SerializedName;

public class UserTaskModel
{
    
    @SerializedName("NEW")
    private int taskNew;
    @SerializedName("DELAY")
    private int taskDelay;
    @SerializedName("PROCEEDING")
    private int taskProceeding;
    @SerializedName("DONE")
    private int taskDone;
    @SerializedName("NOT_APPRAISED")
    private int taskNotAppraised;
    @SerializedName("READY")
    private int taskReady;
    /**
     * ALL is taken as sent. Nothing in this class sums the other counts into it, so it can differ
     * from their total.
     */
    @SerializedName("ALL")
    private int taskAll;
    
    public int getTaskNew()
    {
        return taskNew;
    }
    
    public void setTaskNew(int taskNew)
    {
        this.taskNew = taskNew;
    }
    
    public int getTaskDelay()
    {
        return taskDelay;
    }
    
    public void setTaskDelay(int taskDelay)
    {
        this.taskDelay = taskDelay;
    }
    
    public int getTaskProceeding()
    {
        return taskProceeding;
    }
    
    public void setTaskProceeding(int taskProceeding)
    {
        this.taskProceeding = taskProceeding;
    }
    
    public int getTaskDone()
    {
        return taskDone;
    }
    
    public void setTaskDone(int taskDone)
    {
        this.taskDone = taskDone;
    }
    
    public int getTaskNotAppraised()
    {
        return taskNotAppraised;
    }
    
    public void setTaskNotAppraised(int taskNotAppraised)
    {
        this.taskNotAppraised = taskNotAppraised;
    }
    
    public int getTaskReady()
    {
        return taskReady;
    }
    
    public void setTaskReady(int taskReady)
    {
        this.taskReady = taskReady;
    }
    
    public int getTaskAll()
    {
        return taskAll;
    }
    
    public void setTaskAll(int taskAll)
    {
        this.taskAll = taskAll;
    }
    
}
