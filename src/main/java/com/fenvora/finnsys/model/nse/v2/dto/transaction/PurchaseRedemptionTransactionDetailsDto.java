/*
 * Wraps a list of purchase or redemption orders under the JSON key transaction_details, so one
 * request body can carry several orders. The setter keeps the caller's list reference and does not
 * reject null or empty lists.
 */
package com.fenvora.finnsys.model.nse.v2.dto.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseRedemptionTransactionDetailsDto {

    @SerializedName("transaction_details")
    @Expose
    private List<PurchaseRedemptionTransactionDto> transactionDtos;

    public List<PurchaseRedemptionTransactionDto> getTransactionDtos() {
        return transactionDtos;
    }

    public void setTransactionDtos(List<PurchaseRedemptionTransactionDto> transactionDtos) {
        this.transactionDtos = transactionDtos;
    }

}
