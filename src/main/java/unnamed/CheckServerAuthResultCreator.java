/*
 * Turns a CheckServerAuthResult into safe-parcel form and back, so the object can cross a Parcel
 * as the Parcelable.Creator for that type. writeToParcel wraps three numbered fields in an object
 * header. readFromParcel walks the field headers up to the recorded end, matches each field by its
 * id and builds the result from the three values. Field ids 1, 2 and 3 must agree between the two
 * methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import java.util.ArrayList;

public class CheckServerAuthResultCreator implements Parcelable.Creator {
    public CheckServerAuthResultCreator()
    {
    }

    /**
     * Writes a, a_3 and a_5 as fields 1, 2 and 3; flags is not used. beginObjectHeader reserves
     * the header and finishObjectHeader fills in its size, so the two calls must bracket every
     * field write.
     */
    public static void writeToParcel(CheckServerAuthResult result, Parcel parcel, int flags)
    {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, result.a);
        SafeParcelWriter.writeBoolean(parcel, 2, result.a_3);
        SafeParcelWriter.writeTypedList(parcel, 3, result.a_5, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    @Override
	public Object[] newArray(int size) {
	    return createArray(size);
	}

	@Override
	public Object createFromParcel(Parcel in) {
	   return readFromParcel(in);
	}

    /**
     * A field absent from the parcel keeps its default: 0, false, or a null scope list. Unknown
     * ids are skipped, so a parcel carrying extra fields still parses.
     */
    public CheckServerAuthResult readFromParcel(Parcel parcel)
    {
        boolean flag = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int value = 0;
        ArrayList<Scope> scopes = null;
        // end is the end offset of this object; reading stops there, not at the end of the
        // parcel.
        while(parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(header))
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, header);
                break;

            case 1:
                value = SafeParcelReader.readInt(parcel, header);
                break;

            case 2:
                flag = SafeParcelReader.readBoolean(parcel, header);
                break;

            case 3:
                scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                break;
            }
        }
        // A field that ran past the object's end leaves the position beyond end, so the read is
        // rejected.
        if(parcel.dataPosition() != end)
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        else
            return new CheckServerAuthResult(value, flag, scopes);
    }

    public CheckServerAuthResult[] createArray(int size)
    {
        return new CheckServerAuthResult[size];
    }


}
