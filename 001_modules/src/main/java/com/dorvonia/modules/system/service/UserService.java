package com.dorvonia.modules.system.service;

import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.domain.vo.UserInfoVo;
import com.dorvonia.modules.system.dto.UserDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.web.multipart.MultipartFile;

/**
 * User operations. Paged listing returns a Page of plain maps, not entities.
 */
public interface UserService {
    /**
     * 新增或编辑用户
     *
     * @param resources
     */
    void edit(User resources);

    /**
     * 加载用户列表
     * @param roleId
     * @param username
     * @param phone
     * @param page
     * @return
     */
    Page<Map<String, Object>> initUserList(String username, String nickname,String phone,String email,Integer enabled,String deptid,String roleId,Pageable page);

    /**
     * Returns a Set of Integers rather than the single Integer count used by delPosts and delRole.
     */
    Set<Integer> delUsers(List<Long> ids);

    /**
     * 查询指定的用户信息
     * @param data
     * @return
     */
    List<Map<String, Object>> findByIds(List<Long> data);

    /**
     * 根据用户名查询
     * @param username
     * @return
     */
    UserDTO findByName(String username);

    /**
     * Takes no user id, so the target user must come from the calling context.
     */
    void updatePass(String oldPass, String newPass);

    /**
     * 禁用/启用状态
     * @param id
     * @param enabled
     */
    void editUserState(Integer id, Boolean enabled);

    /**
     * 修改个人信息
     * @param userInfos
     * @return
     */
    boolean updateOwn(UserInfoVo userInfos);

    /**
     * 更新用户头像
     * @param file
     * @return
     */
    Map<String, String> updateAvatar(MultipartFile file);
}
