package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import java.util.ArrayList;

/**
 * Parcelable creator for CheckServerAuthResult; field ids 1 to 3 must match between writeToParcel
 * and readFromParcel.
 */
public class CheckServerAuthResultCreator implements Parcelable.Creator {
    public CheckServerAuthResultCreator()
    {
    }

    public static void writeToParcel(CheckServerAuthResult checkserverauthresult, Parcel parcel, int i)
    {
        // The returned header position must be passed to finishObjectHeader so the object's total
        // length gets written.
        int j = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, checkserverauthresult.a);
        SafeParcelWriter.writeBoolean(parcel, 2, checkserverauthresult.a_3);
        SafeParcelWriter.writeTypedList(parcel, 3, checkserverauthresult.a_5, false);
        SafeParcelWriter.finishObjectHeader(parcel, j);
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
     * Fields may come in any order; unknown ids are skipped so a newer writer can add fields.
     * Missing fields keep the defaults 0, false and null.
     */
    public CheckServerAuthResult readFromParcel(Parcel parcel)
    {
        boolean flag = false;
        int i = SafeParcelReader.validateObjectHeader(parcel);
        int j = 0;
        ArrayList arraylist = null;
        do
        {
            // i is the end offset of this object; reading stops there, not at the end of the
            // parcel.
            if(parcel.dataPosition() >= i)
                break;
            int k = SafeParcelReader.readHeader(parcel);
            switch(SafeParcelReader.getFieldId(k))
            {
            default:
                SafeParcelReader.skipUnknownField(parcel, k);
                break;

            case 1:
                j = SafeParcelReader.readInt(parcel, k);
                break;

            case 2:
                flag = SafeParcelReader.readBoolean(parcel, k);
                break;

            case 3:
                arraylist = SafeParcelReader.createTypedList(parcel, k, Scope.CREATOR);
                break;
            }
        } while(true);
        // A field that ran past the object's end leaves the position beyond i, so the read is
        // rejected.
        if(parcel.dataPosition() != i)
            throw new SafeParcelReader.ParseException((new StringBuilder()).append("Overread allowed size end=").append(i).toString(), parcel);
        else
            return new CheckServerAuthResult(j, flag, arraylist);
    }

    public CheckServerAuthResult[] createArray(int i)
    {
        return new CheckServerAuthResult[i];
    }


}
