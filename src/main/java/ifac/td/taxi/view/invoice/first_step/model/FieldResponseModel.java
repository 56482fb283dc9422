/*
 * Holds one field of a NIF validation response, made of a key, a value, a message and three flags,
 * and lets it travel between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the fields in the same order: key, value, required, readOnly, message,
 * valid. That order differs from the declaration order. CREATOR is what the platform uses to
 * rebuild instances.
 */
package ifac.td.taxi.view.invoice.first_step.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldResponseModel implements Parcelable {


    private String key;
    private boolean required;
    private String value;
    private boolean readOnly;
    private String message;
    private boolean valid;


    /**
     * Used by the mapper, which fills every field through the setters.
     */
    public FieldResponseModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Each boolean is read from one byte; any nonzero byte counts as true, matching the 1 or 0
     * that writeToParcel writes.
     */
    protected FieldResponseModel(Parcel in) {
        key = in.readString();
        value = in.readString();
        required = in.readByte() != 0;
        readOnly = in.readByte() != 0;
        message = in.readString();
        valid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeString(message);
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    /**
     * Also passed to Parcel.createTypedArrayList by ValidateNifResponseModel to rebuild whole
     * lists.
     */
    public static final Creator<FieldResponseModel> CREATOR = new Creator<FieldResponseModel>() {
        @Override
        public FieldResponseModel createFromParcel(Parcel in) {
            return new FieldResponseModel(in);
        }

        @Override
        public FieldResponseModel[] newArray(int size) {
            return new FieldResponseModel[size];
        }
    };
}
