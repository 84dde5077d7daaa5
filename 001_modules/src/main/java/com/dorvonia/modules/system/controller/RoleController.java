/*
 * Exposes role endpoints under /api/role that pass straight through to RoleService: lookup by id,
 * edit, a paged list filtered by text and a time range, bulk delete, replacing a role's menus or
 * fonds, and Excel export. Results are wrapped in ApiResponse.success. Edits and the menu and
 * fonds updates carry @Log with a description. The export writes the workbook directly to the
 * servlet response instead of returning a body.
 */
package com.dorvonia.modules.system.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.annotaion.rest.AnonymousPostMapping;
import com.dorvonia.annotation.Log;
import com.dorvonia.modules.security.common.ExcelUtil;
import com.dorvonia.modules.system.domain.Role;
import com.dorvonia.modules.system.dto.RoleDTO;
import com.dorvonia.modules.system.service.RoleService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.enums.ResponseStatus;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "系统：角色管理")
@RequestMapping("/api/role")
public class RoleController {

    private final RoleService roleService;
    public RoleController(RoleService roleService) {
        this.roleService = roleService;
    }

    @ApiOperation("获取单个role")
    @GetMapping(value = "/{id}")
    public ApiResponse<Object> findRoleById(@PathVariable Long id){
        return ApiResponse.success(roleService.findById(id));
    }

    @Log("编辑角色")
    @ApiOperation("编辑角色")
    @PostMapping("editRole")
    public ApiResponse<Object> editRole(@Validated @RequestBody Role resources){
        roleService.edit(resources);
        // Replies with a fixed SUCCESS status once edit returns without throwing; nothing from the
        // service is sent back.
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    @ApiOperation("角色列表")
    @GetMapping("/initRoleList")
    public ApiResponse<Object> initRoleList(String blurry, String startTime, String endTime, Pageable page) {
        return ApiResponse.success(roleService.initRoleList(blurry, startTime, endTime, page));
    }

    @ApiOperation("删除角色")
    @PostMapping("/delRole")
    public ApiResponse<Object> delRole(@Validated @RequestBody List<Long> roleIds) {
        // Unlike edit, this returns the service's own result as the data. The id list is passed on
        // with no emptiness check made here.
        return ApiResponse.success(roleService.delRole(roleIds));
    }

    @Log("修改角色菜单")
    @ApiOperation("修改角色菜单")
    @PutMapping(value = "/menu")
    public ApiResponse<Object> updateRoleMenu(@RequestBody Role resources){
        // The stored role is loaded by the incoming id first and handed to updateMenu together
        // with the request body, so the service receives both the stored role and the requested
        // changes.
        RoleDTO role = roleService.findById(resources.getId());
        roleService.updateMenu(resources,role);
        // HttpStatus.NO_CONTENT is sent as the data payload inside a success response; the HTTP
        // status of the reply is not changed here.
        return ApiResponse.success(HttpStatus.NO_CONTENT);
    }

    @Log("修改角色全宗")
    @ApiOperation("修改角色全宗")
    @PutMapping(value = "/fonds")
    public ApiResponse<Object> updateRoleFonds(@RequestBody Role resources){
        // Same flow as the menu update: the stored role is loaded by id, then updateFonds gets
        // both the request and the stored role.
        RoleDTO role = roleService.findById(resources.getId());
        roleService.updateFonds(resources,role);
        return ApiResponse.success(HttpStatus.NO_CONTENT);
    }

    @ApiOperation("导出角色信息")
    @AnonymousGetMapping("/exportRole")
    @ResponseBody
    public void exportRole(HttpServletResponse response, @RequestParam("roleIds") List<Long> roleIds) {
        //设置编码格式
        response.setContentType("text/html;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        //查询数据
        List<Map<String, Object>> roles = roleService.findByIds(roleIds);
        //获取表格
        XSSFWorkbook wb = ExcelUtil.createRoleExcel("角色信息", roles);
        try {
            //解析响应体
            ExcelUtil.setResponseHeader(response,"角色信息" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            OutputStream os = response.getOutputStream();
            wb.write(os);
            os.flush();
            os.close();
        } catch (Exception e) {
            //关闭浏览器后抛出异常java.io.IOException，可忽略
            e.printStackTrace();
        }
    }
}
