/*
 * Converts a NIF validation result in both directions between the presenter's
 * InvoiceResult/ConfigData types and the parcelable view models. The NIF string travels in
 * InvoiceResult's message, and each field's six values are copied slot for slot, so
 * toModel(toNifResponse(x)) gives back the same values. Null inputs give null outputs, while null
 * lists become empty lists.
 */
package ifac.td.taxi.view.invoice.first_step.mapper;

import ifac.td.taxi.invoice.presenter.model.ConfigData;
import ifac.td.taxi.invoice.presenter.model.InvoiceResult;
import ifac.td.taxi.view.invoice.first_step.model.FieldResponseModel;
import ifac.td.taxi.view.invoice.first_step.model.ValidateNifResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapa modelos
 */
public final class NifResponseMapper {

    private NifResponseMapper() {
    }

    /**
     * Copies key to name, value to code, required to enabled, readOnly to visible, message to
     * label and valid to required. toFieldModel undoes exactly this pairing: for example, a field
     * with required true and valid false comes back with required true and valid false.
     */
    private static ConfigData toFieldData(FieldResponseModel modelField) {
        ConfigData configData = null;
        if (modelField != null) {
            configData = new ConfigData();
            configData.setName(modelField.getKey());
            configData.setCode(modelField.getValue());
            configData.setEnabled(modelField.isRequired());
            configData.setVisible(modelField.isReadOnly());
            configData.setLabel(modelField.getMessage());
            configData.setRequired(modelField.isValid());
        }
        return configData;
    }

    public static InvoiceResult toNifResponse(ValidateNifResponseModel response) {
        InvoiceResult configData = null;
        if (response != null) {
            configData = new InvoiceResult();
            configData.setMessage(response.getNif());
            configData.setItems(toFieldDatas(response.getFields()));
        }
        return configData;
    }


    private static FieldResponseModel toFieldModel(ConfigData configData) {
        FieldResponseModel modelField = null;
        if (configData != null) {
            modelField = new FieldResponseModel();
            modelField.setKey(configData.getName());
            modelField.setValue(configData.getCode());
            modelField.setRequired(configData.isEnabled());
            modelField.setReadOnly(configData.isVisible());
            modelField.setMessage(configData.getLabel());
            modelField.setValid(configData.isRequired());
        }
        return modelField;
    }


    public static ValidateNifResponseModel toModel(InvoiceResult configData) {
        ValidateNifResponseModel response = null;
        if (configData != null) {
            response = new ValidateNifResponseModel();
            response.setNif(configData.getMessage());
            response.setFields(toFieldModels(configData.getItems()));
        }
        return response;
    }

    /**
     * A null element stays a null entry, since toFieldModel returns null for it, so the result
     * always has the same size as the input.
     */
    private static List<FieldResponseModel> toFieldModels(List<ConfigData> datas) {
        List<FieldResponseModel> modelFields = new ArrayList<>();
        if (datas != null) {
            for (ConfigData data : datas) {
                modelFields.add(toFieldModel(data));
            }
        }
        return modelFields;
    }

    /**
     * Works like toFieldModels in the other direction: the size is kept, and a null list gives an
     * empty list.
     */
    private static List<ConfigData> toFieldDatas(List<FieldResponseModel> models) {
        List<ConfigData> datas = new ArrayList<>();
        if (models != null) {
            for (FieldResponseModel model : models) {
                datas.add(toFieldData(model));
            }
        }
        return datas;
    }

}
