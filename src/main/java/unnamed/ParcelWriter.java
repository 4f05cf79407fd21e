package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Writes objects as a sequence of tagged fields that ParcelReader can read back. An object is
 * OBJECT_MAGIC followed by its body length in bytes, then its fields. Each field is one header int,
 * the field id in the top 8 bits and the payload length in bytes in the low 24 bits, then the
 * payload, so a reader can skip a field whose id it does not know.
 */
public class ParcelWriter {
    /** First int of every object; ParcelReader rejects an object that does not start with it. */
    static final int OBJECT_MAGIC = 0x4e4c4f47;
    static final int MAX_FIELD_LENGTH = 0xffffff;

    private ParcelWriter() {
    }

    /**
     * Writes the object header with a placeholder length; returns the position where the body
     * starts, to be passed to finishObjectHeader once all fields are written.
     */
    public static int beginObjectHeader(Parcel parcel) {
        parcel.writeInt(OBJECT_MAGIC);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Records the body length of the object begun at bodyStart, up to the current position. */
    public static void finishObjectHeader(Parcel parcel, int bodyStart) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(bodyStart - 4);
        parcel.writeInt(end - bodyStart);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeFieldHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeFieldHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Writes the item count, then for each item 0 for null or 1 followed by the item. A null list
     * is written as count -1 when writeNull is set, and not written at all otherwise.
     */
    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> list,
            boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeFieldHeader(parcel, id, 4);
                parcel.writeInt(-1);
            }
            return;
        }
        int headerPosition = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(list.size());
        for (T item : list) {
            if (item == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                item.writeToParcel(parcel, 0);
            }
        }
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerPosition);
        writeFieldHeader(parcel, id, end - headerPosition - 4);
        parcel.setDataPosition(end);
    }

    private static void writeFieldHeader(Parcel parcel, int id, int length) {
        parcel.writeInt((id << 24) | length);
    }
}
