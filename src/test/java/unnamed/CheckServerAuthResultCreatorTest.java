/*
 * Round-trips CheckServerAuthResult through a Parcel with CheckServerAuthResultCreator, writing
 * either with writeToParcel or by hand with SafeParcelWriter, then rewinding and reading with
 * createFromParcel. The hand-written cases check that an unrecognised field id is skipped and that
 * a header ending inside a field makes the read fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckServerAuthResultCreatorTest {
    private final List<Scope> scopes = Arrays.asList(new Scope("email"), new Scope("profile"));

    private static CheckServerAuthResult read(Parcel parcel) {
        // Writing leaves the position at the end of the data, so it is rewound to 0 before the
        // creator reads the object header.
        parcel.setDataPosition(0);
        return (CheckServerAuthResult) new CheckServerAuthResultCreator().createFromParcel(parcel);
    }

    @Test
    public void roundTrip() {
        Parcel parcel = Parcel.obtain();
        CheckServerAuthResultCreator.writeToParcel(new CheckServerAuthResult(42, true, scopes),
                parcel, 0);
        CheckServerAuthResult result = read(parcel);
        assertEquals(42, result.a);
        assertTrue(result.a_3);
        assertEquals(2, result.a_5.size());
        assertEquals("email", result.a_5.get(0).getScopeUri());
        assertEquals("profile", result.a_5.get(1).getScopeUri());
    }

    @Test
    public void skipsUnknownField() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        // Id 9 sits between the int and the boolean, so the reader must skip it by its own size
        // header and still reach field 2.
        SafeParcelWriter.writeTypedList(parcel, 9, scopes, false);
        SafeParcelWriter.writeBoolean(parcel, 2, true);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        CheckServerAuthResult result = read(parcel);
        assertEquals(7, result.a);
        assertTrue(result.a_3);
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void fieldPastObjectEndThrows() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        SafeParcelWriter.writeTypedList(parcel, 3, scopes, false);
        // End the object 4 bytes before the list field ends.
        parcel.setDataPosition(parcel.dataPosition() - 4);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        read(parcel);
    }
}
