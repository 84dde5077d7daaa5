/*
 * Pairs one business flow, held as a string-keyed map, with a Spring Data Page of detail rows that
 * carries its own paging data.
 */
package com.dorvonia.modules.archives.domain.vo;

import java.util.Map;

import org.springframework.data.domain.Page;

public class BusinessFlowVO {
  /**
   * Package-private, so classes in this package can reach the field without the accessors.
   */
  Map<String, Object> businessFlow;
  Page<Map<String, Object>> details;

  public Map<String, Object> getBusinessFlow() {
    return businessFlow;
  }

  public Page<Map<String, Object>> getDetails() {
    return details;
  }

  public void setBusinessFlow(final Map<String, Object> businessFlow) {
    this.businessFlow = businessFlow;
  }

  public void setDetails(final Page<Map<String, Object>> details) {
    this.details = details;
  }
}
