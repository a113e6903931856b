/*
 * Wraps a list of SwitchTransactionDto orders under transaction_details, the same key the purchase
 * and redemption wrapper uses. The setter stores the given list reference unchanged.
 */
package com.fenvora.finnsys.model.nse.v2.dto.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SwitchTransactionDetailsDto {

    @SerializedName("transaction_details")
    @Expose
    private List<SwitchTransactionDto> transactionDtos;

    public List<SwitchTransactionDto> getTransactionDtos() {
        return transactionDtos;
    }

    public void setTransactionDtos(List<SwitchTransactionDto> transactionDtos) {
        this.transactionDtos = transactionDtos;
    }
}
