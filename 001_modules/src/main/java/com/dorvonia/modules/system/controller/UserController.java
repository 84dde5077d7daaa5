/*
 * Serves /api/users endpoints for creating and editing users, listing them with filters, enabling
 * or disabling them, deleting them, exporting them to xlsx, changing and resetting passwords, and
 * self-service profile and avatar edits. PasswordEncoder hashes every stored password and compares
 * submitted ones against stored hashes. Deletion runs in two steps: UserService removes the users
 * and reports their departments, then DeptsService recounts each department. Identity checks for
 * password changes and profile edits use SecurityUtils, not the request body.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.config.RsaProperties;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.domain.vo.UserInfoVo;
import com.dorvonia.modules.system.domain.vo.UserPassVo;
import com.dorvonia.modules.system.dto.UserDTO;
import com.dorvonia.modules.system.mapstruct.UserMapper;
import com.dorvonia.modules.system.service.DeptsService;
import com.dorvonia.modules.system.service.UserService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.RsaUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.ObjectUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统;用户管理
 */
@RestController
@Api(tags = "系统：用户管理")
@RequestMapping("/api/users")
public class UserController {

    /**
     * Encodes new passwords and matches plaintext against stored hashes in editUser,
     * updateUserPass and resetPassword.
     */
    private final PasswordEncoder passwordEncoder;
    private final UserService userService;
    private final DeptsService deptsService;
    private final UserMapper userMapper;

    @Log("编辑用户")
    @ApiOperation("编辑用户")
    @PostMapping("editUser")
    public ApiResponse<Object> editUser(@Validated @RequestBody User resources){
        // A null id marks a new user, who gets the encoded default password before saving. For
        // existing users, the password field is passed on as received.
        if (null == resources.getId()) {
            resources.setPassword(passwordEncoder.encode("123456"));
        }
        userService.edit(resources);
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 获取用户列表
     * @param blurry 关键字
     * @param fondsId 全宗id
     * @param deptsName 部门名称
     * @param deptsId 部门id
     * @param userStatus 用户状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param page 分页
     * @return
     */
    @ApiOperation("用户列表")
    @GetMapping("/initUserList")
    public ApiResponse<Object> initUserList(String blurry,
                                   String fondsId,
                                   String deptsName,
                                   String deptsId,
                                   Integer userStatus,
                                   String startTime,
                                   String endTime,
                                   Pageable page)
    {
        // Every filter is optional and passed through. Spring Data binds Pageable from the page,
        // size and sort query parameters.
        return ApiResponse.success(userService.initUserList(blurry,fondsId,deptsName,deptsId,userStatus,startTime,endTime,page));
    }

    /**
     * 更改用户状态
     * @param resources resources
     * @return
     */
    @ApiOperation("更改用户状态")
    @PostMapping("editUserState")
    public ApiResponse<Object> editUserState(@Validated @RequestBody UserDTO resources){
        // Only the id and enabled flag are taken from the DTO.
        userService.editUserState(resources.getId(), resources.getEnabled());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 删除用户
     * @param userIds
     * @return
     */
    @ApiOperation("删除用户")
    @PostMapping("/delUsers")
    public ApiResponse<Object> delUsers(@Validated @RequestBody List<Long> userIds) {
        // The service returns the department ids of the removed users, and each department's user
        // count is recomputed afterwards. Because the result is a Set, three users from department
        // 5 and one from department 8 cause exactly two recounts.
        Set<Integer> deptsId = userService.delUsers(userIds);
        for (Integer deptId:deptsId) {
            deptsService.countUserNum(deptId);
        }
        // The response carries the size of the requested id list, not a count confirmed by the
        // service.
        return ApiResponse.success(userIds.size());
    }

    /**
     * 导出用户信息
     *
     * @param response
     * @param usersIds userIds
     */
    @ApiOperation("导出用户信息")
    @AnonymousGetMapping("/download")
    @ResponseBody
    public void download(HttpServletResponse response, @RequestParam(value = "deptsIds") List<Long> usersIds) {
        // 设置响应内容和编码格式
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // The request parameter is named deptsIds, but its values are bound to usersIds and looked
        // up as user ids.
        List<Map<String, Object>> users = userService.findByIds(usersIds);
        XSSFWorkbook wb = ExcelUtil.createUsersExcel("用户信息", users);
        try {
            ExcelUtil.setResponseHeader(response, "用户信息"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A write failure is printed and then rethrown as a BaseException, so the caller sees
            // an error.
            throw new BaseException("导出用户信息失败");
        }
    }

    /**
     * 修改密码
     * @param passVo
     * @return
     */
    @ApiOperation("修改密码")
    @PostMapping("/updatePass")
    public ApiResponse<Object> updateUserPass(@RequestBody UserPassVo passVo) throws Exception {
        // Both passwords arrive RSA-encrypted and are decrypted with the configured private key
        // before any comparison.
        String oldPass = RsaUtils.decryptByPrivateKey(RsaProperties.privateKey, passVo.getOldPass());
        String newPass = RsaUtils.decryptByPrivateKey(RsaProperties.privateKey, passVo.getNewPass());
        // The user is resolved from the security context, so a caller can only change their own
        // password.
        UserDTO user = userService.findByName(SecurityUtils.getCurrentUsername());
        // The old password must match the stored hash. The new one is then compared against the
        // same hash to reject reuse, and only after both checks is it encoded and saved.
        if(!passwordEncoder.matches(oldPass, user.getPassword())){
            throw new BaseException("修改失败，旧密码错误");
        }
        if(passwordEncoder.matches(newPass, user.getPassword())){
            throw new BaseException("新密码不能与旧密码相同");
        }
        userService.updatePass(user.getUsername(), passwordEncoder.encode(newPass));
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 重置密码
     * @param username
     * @return
     */
    @ApiOperation("重置密码")
    @PostMapping("resetpassword")
    public ApiResponse<Object> resetPassword(@RequestBody Set<String> username){
        // ObjectUtils.isEmpty is true for both a null and an empty set.
        if (ObjectUtils.isEmpty(username)) {
            throw new BaseException("用户名不能为空");
        }else {
            username.forEach(name -> {
                // Each name is reset to the default password, with one encode and one updatePass
                // call per username.
                userService.updatePass(name, passwordEncoder.encode("123456"));
            });
            return ApiResponse.success(ResponseStatus.SUCCESS);
        }
    }

    /**
     * 用户中心
     *
     * @param vo userInfoVo
     * @return
     */
    @Log("修改用户资料：个人中心")
    @ApiOperation("修改用户资料：个人中心")
    @PutMapping("updateOwn")
    public ApiResponse<Object> updateOwn(@Validated @RequestBody UserInfoVo vo){

        // The submitted userId must equal the current user's id, so edits to another user's
        // profile are refused before the service runs.
        if(!vo.getUserId().equals(SecurityUtils.getCurrentUserId())){
            throw new BaseException("不能修改他人资料");
        }
        boolean isok = userService.updateOwn(vo);
        // A false result from updateOwn is reported as error code 500 with the duplicate-phone
        // message.
        return isok ? ApiResponse.success(ResponseStatus.SUCCESS) : ApiResponse.error(500,"手机号重复");
    }

    /**
     * 更改头像
     * @param avatar
     * @return
     */
    @ApiOperation("修改头像")
    @PostMapping("/updateAvatar")
    public ApiResponse<Object> updateUserAvatar(@RequestParam MultipartFile avatar){
        // The uploaded file goes straight to the service, and its return value becomes the
        // response data.
        return ApiResponse.success(userService.updateAvatar(avatar));
    }



    private void checkLevel(User resources){

    }

    /**
     * All four dependencies are supplied through the constructor and kept in final fields.
     */
    public UserController(final PasswordEncoder passwordEncoder, final UserService userService, final DeptsService deptsService, final UserMapper userMapper) { this.passwordEncoder = passwordEncoder;
        this.userService = userService;
        this.deptsService = deptsService;
        this.userMapper = userMapper; }
}
