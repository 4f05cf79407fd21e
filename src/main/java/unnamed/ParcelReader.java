package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads what ParcelWriter wrote. Every field reader leaves the position at the end recorded in the
 * field's header, even past the object's end, so the caller can detect a field that overran it. A
 * field running past the parcel's data is rejected here instead, since the position cannot go
 * there (Robolectric's Parcel throws an Error).
 */
public class ParcelReader {
    private ParcelReader() {
    }

    /** Thrown when a parcel does not hold what ParcelWriter would have written. */
    public static class ParcelReadException extends RuntimeException {
        public ParcelReadException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize()
                    + ")");
        }
    }

    /** Reads the object header; returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int magic = parcel.readInt();
        if (magic != ParcelWriter.OBJECT_MAGIC) {
            throw new ParcelReadException("Bad object header: " + Integer.toHexString(magic),
                    parcel);
        }
        int length = parcel.readInt();
        int start = parcel.dataPosition();
        if (length < 0 || length > parcel.dataSize() - start) {
            throw new ParcelReadException("Bad object length " + length, parcel);
        }
        return start + length;
    }

    /** Reads a field header, to be passed to getFieldId and to the reader of that field. */
    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header >>> 24;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        parcel.setDataPosition(fieldEnd(parcel, header));
    }

    public static int readInt(Parcel parcel, int header) {
        int end = fieldEnd(parcel, header);
        int value = parcel.readInt();
        parcel.setDataPosition(end);
        return value;
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    /** Reads a list written by ParcelWriter.writeTypedList; returns null for a null list. */
    public static <T> ArrayList<T> createTypedList(Parcel parcel, int header,
            Parcelable.Creator<T> creator) {
        int end = fieldEnd(parcel, header);
        int count = parcel.readInt();
        ArrayList<T> list = null;
        if (count >= 0) {
            list = new ArrayList<T>();
            for (int n = 0; n < count && parcel.dataPosition() < end; n++) {
                list.add(parcel.readInt() == 0 ? null : creator.createFromParcel(parcel));
            }
        }
        parcel.setDataPosition(end);
        return list;
    }

    private static int getFieldLength(int header) {
        return header & ParcelWriter.MAX_FIELD_LENGTH;
    }

    /** Returns where the field starting at the current position ends, within the data. */
    private static int fieldEnd(Parcel parcel, int header) {
        int end = parcel.dataPosition() + getFieldLength(header);
        if (end > parcel.dataSize()) {
            throw new ParcelReadException("Field " + getFieldId(header) + " runs past the data",
                    parcel);
        }
        return end;
    }
}
