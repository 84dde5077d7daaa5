/*
 * Holds an old and a new password string as a Lombok data object.
 */
package com.dorvonia.modules.system.domain.vo;

import lombok.Data;

@Data
public class UserPassVo {
    private String oldPass;
    private String newPass;
}
