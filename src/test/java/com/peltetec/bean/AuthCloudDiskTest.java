/*
 * Checks that an AuthCloudDisk written to a Parcel and read back through CREATOR equals the
 * original and keeps its non-ASCII name. It also checks that the copy stops being equal once its
 * token id changes, so equality depends on the token id.
 */
package com.peltetec.bean;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthCloudDiskTest {

    /** The disk pickers hand disks back through a Parcel and drop the other side's disk by equals. */
    @Test
    public void diskPassedThroughParcelStillEqualsTheStoredOne() {
        AuthCloudDisk disk = new AuthCloudDisk();
        disk.setCloudCode("soft1");
        disk.setCloudTokenId("t1");
        disk.setCloudUserId("me@disk");
        disk.setCloudName("网盘");
        Parcel parcel = Parcel.obtain();
        disk.writeToParcel(parcel, 0);
        // Reading must start where writing began, otherwise CREATOR would read past the written
        // data.
        parcel.setDataPosition(0);
        AuthCloudDisk back = AuthCloudDisk.CREATOR.createFromParcel(parcel);
        assertEquals(disk, back);
        assertEquals("网盘", back.getCloudName());
        back.setCloudTokenId("t2");
        assertNotEquals(disk, back);
    }
}
