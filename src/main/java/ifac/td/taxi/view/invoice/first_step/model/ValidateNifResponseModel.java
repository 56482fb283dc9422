/*
 * Parcelable holder for a validated NIF and its list of FieldResponseModel entries, which
 * NifPresenter hands to the view's second invoice step. The list is written with writeTypedList
 * and rebuilt with FieldResponseModel.CREATOR, so each element is flattened by its own
 * writeToParcel.
 */
package ifac.td.taxi.view.invoice.first_step.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ValidateNifResponseModel implements Parcelable {

    private String nif;
    private List<FieldResponseModel> fields;

    public ValidateNifResponseModel() {
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setFields(List<FieldResponseModel> fields) {
        this.fields = fields;
    }

    public List<FieldResponseModel> getFields() {
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads nif before the list, the same order writeToParcel writes them; a null list that was
     * written as such is read back as null.
     */
    protected ValidateNifResponseModel(Parcel in) {
        nif = in.readString();
        fields = in.createTypedArrayList(FieldResponseModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nif);
        dest.writeTypedList(fields);
    }

    public static final Creator<ValidateNifResponseModel> CREATOR = new Creator<ValidateNifResponseModel>() {
        @Override
        public ValidateNifResponseModel createFromParcel(Parcel in) {
            return new ValidateNifResponseModel(in);
        }

        @Override
        public ValidateNifResponseModel[] newArray(int size) {
            return new ValidateNifResponseModel[size];
        }
    };
}
