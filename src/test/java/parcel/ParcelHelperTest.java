/*
 * Writes id-tagged fields into a Parcel with ParcelStreamHelper, then reads them back with a
 * second helper spanning the written range. It also checks that ParcelHelper finds a type's
 * parcelizer class by name.
 */
package parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tagged parcel fields read back by field id. */
@RunWith(RobolectricTestRunner.class)
public class ParcelHelperTest {

    @Test
    public void fieldsReadBackByIdAndAbsentOnesGiveTheDefault() {
        Parcel parcel = Parcel.obtain();
        ParcelStreamHelper writer = new ParcelStreamHelper(parcel, 0, 0, "");
        writer.writeIntField(7, 1);
        // Field 3 is opened with startField and filled by a plain parcelable write.
        writer.startField(3);
        parcel.writeParcelable(new Rect(1, 2, 3, 4), 0);
        writer.writeIntField(-5, 4);
        writer.finishSize();

        // The reader spans from 0 to the end of the written data.
        ParcelStreamHelper reader = new ParcelStreamHelper(parcel, 0, parcel.dataPosition(), "");
        assertEquals(7, reader.readIntField(0, 1));
        // Id 2 was never written, so the given default 99 comes back.
        assertEquals(99, reader.readIntField(99, 2));
        assertEquals(new Rect(1, 2, 3, 4), reader.readParcelableField(null, 3));
        assertEquals(-5, reader.readIntField(0, 4));
        parcel.recycle();
    }

    @Test
    public void parcelizerIsFoundBesideTheClass() throws Exception {
        assertEquals(SampleParcelizer.class, ParcelHelper.findParcelizerClass(Sample.class));
        // Lonely has no LonelyParcelizer beside it, so the lookup throws.
        assertThrows(ClassNotFoundException.class, () -> ParcelHelper.findParcelizerClass(Lonely.class));
    }
}

class Sample implements ParcelableType {
}

class SampleParcelizer {
}

class Lonely implements ParcelableType {
}
