/*
 * Writes a task-type SysMessageModel into a Bundle, flattens the Bundle into a Parcel and reads it
 * back with the model's class loader. It then checks equality and each field the message carries.
 */
package com.quadania.tw.persistent.obj;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A system message handed on in a Bundle, as an Intent extra carries it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SysMessageModelTest {

    @Test
    public void taskMessageKeepsItsIdsTypeTimeAndReadStateThroughABundle() {
        SysMessageModel sent = new SysMessageModel("20261218120000000001");
        sent.setId("12");
        sent.setType(MessageBase.TYPE_TASK);
        // For a task message, the task id is what getSessionId reports after the round trip.
        sent.setTaskId("task-1");
        sent.setTimeStamp(1766059200000L);
        sent.setRead(0);
        sent.setContent("张三 创建了任务");

        Bundle out = new Bundle();
        out.putParcelable("model", sent);
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        // Rewinding to zero lets readBundle start at the Bundle's header.
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(SysMessageModel.class.getClassLoader());
        parcel.recycle();
        SysMessageModel got = in.getParcelable("model");

        // equals is checked along with each field, so the match does not rest on equals alone.
        assertEquals(sent, got);
        assertEquals("12", got.getId());
        assertEquals(MessageBase.TYPE_TASK, got.getType());
        assertEquals("task-1", got.getSessionId());
        assertEquals(1766059200000L, got.getTimeStamp());
        assertEquals(0, got.getRead());
        assertEquals(sent.generateSessionKey(), got.generateSessionKey());
        assertEquals("张三 创建了任务", got.getContent());
    }
}
