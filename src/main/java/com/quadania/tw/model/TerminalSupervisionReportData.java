/*
 * Holds a report step label and a content object of any type, with plain getters and setters. It
 * implements Parcelable so it can be passed through an Android Parcel. Only the step string is
 * written to and read from the Parcel, so an instance rebuilt through CREATOR always has null
 * content.
 */
package com.quadania.tw.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TerminalSupervisionReportData implements Parcelable
{
    /**
     * 步骤 ，
     */
    private String                                        step;
    /**
     * 内容，上报的对象
     */
    private Object                                        content;
    
    public TerminalSupervisionReportData(String step, Object content)
    {
        this.step = step;
        this.content = content;
    }
    
    /**
     * Reads back only what writeToParcel wrote, the single step string, and leaves content at its
     * default of null.
     */
    protected TerminalSupervisionReportData(Parcel in)
    {
        step = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only step is written because content is declared as a plain Object. Any field added to
        // the Parcel form must be written here and read in the Parcel constructor in the same
        // order.
        dest.writeString(step);
    }
    
    @Override
    public int describeContents()
    {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }
    
    public Object getContent()
    {
        return content;
    }
    
    public void setContent(Object content)
    {
        this.content = content;
    }
    
    public String getStep()
    {
        return step;
    }
    
    public void setStep(String step)
    {
        this.step = step;
    }
    
    /**
     * Android looks up this static field by the name CREATOR when unparcelling. createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<TerminalSupervisionReportData>    CREATOR = new Creator<TerminalSupervisionReportData>()
                                                                          {
                                                                              @Override
                                                                              public TerminalSupervisionReportData createFromParcel(Parcel in)
                                                                              {
                                                                                  return new TerminalSupervisionReportData(in);
                                                                              }
                                                                              
                                                                              @Override
                                                                              public TerminalSupervisionReportData[] newArray(int size)
                                                                              {
                                                                                  return new TerminalSupervisionReportData[size];
                                                                              }
                                                                          };
}
