/*
 * Wraps a list of mandate registration entries under the JSON key reg_data, so Gson reads or
 * writes the whole batch as one object with that single array field.
 */
package com.fenvora.finnsys.model.nse.v2.dto.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MandateRegistrationDetailsDto {

  /**
   * Null until it is set or read from JSON. The setter keeps the caller's list itself, not a copy,
   * so later changes to that list show through.
   */
  @SerializedName("reg_data")
  @Expose
  private List<MandateRegistrationDto> mandateRegistrationDtos;

  public List<MandateRegistrationDto> getMandateRegistrationDtos() {
      return mandateRegistrationDtos;
  }

  public void setMandateRegistrationDtos(List<MandateRegistrationDto> mandateRegistrationDtos) {
      this.mandateRegistrationDtos = mandateRegistrationDtos;
  }
}
