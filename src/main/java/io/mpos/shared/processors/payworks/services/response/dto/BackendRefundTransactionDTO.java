/*
 * Describes a refund transaction by identifier, creation time, type, status and status details,
 * with value equality over exactly those five fields. Under Jackson, the class-level NON_NULL rule
 * leaves null fields out of serialized output.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendRefundTransactionDTO {
    Date created;
    String identifier;
    String status;
    BackendStatusDetailsDTO statusDetails;
    String type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, an instance of a subclass never equals an
        // instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        BackendRefundTransactionDTO that = (BackendRefundTransactionDTO) o;

        // Each field counts as equal when both sides are null or when equals on the non-null side
        // returns true. The created field compares as a Date, by its millisecond time.
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
        if (created != null ? !created.equals(that.created) : that.created != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        return statusDetails != null ? statusDetails.equals(that.statusDetails) : that.statusDetails == null;

    }

    public Date getCreated() {
        return created;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals in the same order, so equal objects get equal
        // codes, and each step multiplies by 31 with int overflow wrapping. With only identifier
        // set to a string hashing to h, the result is h times 31 to the fourth, or 923521h. With
        // all fields null it is 0.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (created != null ? created.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
        return result;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDetails(BackendStatusDetailsDTO details) {
        this.statusDetails = details;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BackendRefundTransactionDTO{" +
                "identifier='" + identifier + '\'' +
                ", created=" + created +
                ", type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", statusDetails=" + statusDetails +
                '}';
    }
}
