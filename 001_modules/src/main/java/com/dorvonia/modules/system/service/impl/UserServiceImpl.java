/*
 * Manages user accounts and keeps two things in step with them: department user counts kept by
 * DeptsService and an ActIdUser record keyed by username. edit saves the user, recounts the
 * affected departments, then creates or updates the ActIdUser. delUsers removes users, their
 * ActIdUser memberships and their ActIdUser rows, and returns their department ids. Profile,
 * password, state and avatar changes end by clearing cached user data through UserCacheClean, and
 * profile edits also remove a Redis key.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.config.FileProperties;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.security.service.UserCacheClean;
import com.dorvonia.modules.system.domain.ActIdUser;
import com.dorvonia.modules.system.domain.User;
import com.dorvonia.modules.system.domain.vo.UserInfoVo;
import com.dorvonia.modules.system.dto.UserDTO;
import com.dorvonia.modules.system.mapstruct.UserMapper;
import com.dorvonia.modules.system.repository.ActIdUserRepository;
import com.dorvonia.modules.system.repository.UserRepository;
import com.dorvonia.modules.system.service.DeptsService;
import com.dorvonia.modules.system.service.UserService;
import com.dorvonia.utils.FileUtil;
import com.dorvonia.utils.RedisUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.validation.constraints.NotBlank;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
public class UserServiceImpl implements UserService {

    private final UserRepository userRepository;

    private final ActIdUserRepository actIdUserRepository;

    private final UserCacheClean userCacheClean;

    private final RedisUtils redisUtils;

    private final FileProperties properties;

    private final DeptsService deptsService;

    private final UserMapper userMapper;

    /**
     * On update the stored password is copied in, so edit never changes it, and the previous
     * department id is kept. On create, an existing username is rejected. After saving, the new
     * department is always recounted, and the old one is recounted only when it differs; a move
     * from 3 to 5 recounts 5 and then 3.
     */
    @Override
    @Transactional
    public void edit(User resources) {
        Integer oldDeptId = null;
        // 更新
        if (resources.getId() != null) {
            User users = userRepository.getById(resources.getId());
            resources.setPassword(users.getPassword());
            oldDeptId = users.getDept() == null ? null : users.getDept().getId();
        } else {
            // 新增
            User user = userRepository.findByUsername(resources.getUsername());
            if (user != null) {
                throw new BaseException("username is not null");
            }
        }
        resources = userRepository.saveAndFlush(resources);
        // 统计部门人数
        deptsService.countUserNum(resources.getDept().getId());
        if (oldDeptId != null && !oldDeptId.equals(resources.getDept().getId())) {
            deptsService.countUserNum(oldDeptId);
        }
        ActIdUser actIdUser = null;
        // An existing ActIdUser has its rev incremented. A new one uses the username as id, gets a
        // fixed initial password and starts at rev 2.
        Optional<ActIdUser> optional = actIdUserRepository.findById(resources.getUsername());
        if (optional.isPresent()) {
            actIdUser = optional.get();
            actIdUser.setRev(actIdUser.getRev() + 1);
        } else {
            actIdUser = new ActIdUser();
            actIdUser.setId(resources.getUsername());
            actIdUser.setPwd("123456");
            actIdUser.setRev(2);
        }
        String nickName = resources.getNickName();
        // 解析全名
        Integer index = nickName.indexOf(" ") == -1 ? 1 : nickName.indexOf(" ");
        actIdUser.setFirst(nickName.substring(0, index));
        actIdUser.setLast(nickName.substring(index, nickName.length()));
        actIdUser.setEmail(resources.getEmail());
        actIdUserRepository.saveAndFlush(actIdUser);
    }

    @Override
    public Page<Map<String, Object>> initUserList(String search, String fondsId, String deptsName, String deptsId, Integer userStatus, String startTime, String endTime, Pageable pageable) {
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        deptsName = StringUtils.isEmpty(deptsName) ? null : "%" + deptsName + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;
        return userRepository.initUserList(search, fondsId, deptsName, deptsId, userStatus, startTime, endTime,pageable);
    }

    /**
     * Usernames and users are read before deletion because both are needed afterwards. Memberships
     * are removed before the ActIdUser rows. The returned set holds each department id once.
     */
    @Override
    @Transactional
    public Set<Integer> delUsers(List<Long> userIds) {
        // 根据用户id查询用户名称
        List<String> userNames = userRepository.findUserNameByUserIds(userIds);
        // 查询所属部门
        List<User> users = userRepository.findAllById(userIds);
        Set<Integer> deptsId = new HashSet<Integer>();
        for (User user : users) {
            deptsId.add(user.getDept().getId());
        }
        // 执行删除用户
        userRepository.deleteAllById(userIds);
        // 执行删除用户和组的关联关系
        actIdUserRepository.deleteMembershipAllById(userNames);
        // 执行删除流程用户
        actIdUserRepository.deleteAllById(userNames);
        return deptsId;
    }

    @Override
    public List<Map<String, Object>> findByIds(List<Long> userIds) {
        return userRepository.findByIds(userIds);
    }

    @Override
    public UserDTO findByName(String userName) {
        User user = userRepository.findByUsername(userName);
        if (user == null) {
            // A missing user throws a BaseException that carries the requested name.
            throw new BaseException("name is not null", userName);
        } else {
            return userMapper.toDto(user);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updatePass(String username, String pass) {
        // Stores the current time with the new password, then flushes that user's cache so the
        // next lookup reloads it.
        userRepository.updatePass(username, pass, new Date());
        flushCache(username);
    }

    @Override
    @Transactional
    public void editUserState(Integer id, Boolean enabled) {
        userRepository.editUserState(id, enabled);
        // Clears every cached user, not only the one whose state changed.
        userCacheClean.cleanAll();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOwn(UserInfoVo vo) {
        // An unknown userId yields a new User with a null id. A phone number already held by
        // another user returns false before anything is saved.
        User user = userRepository.findById(vo.getUserId()).orElseGet(User::new);
        User user1 = userRepository.findByPhone(vo.getPhone());
        if (user1 != null && !user.getId().equals(user1.getId())) {
            return false;
        }
        user.setNickName(vo.getNickName());
        user.setPhone(vo.getPhone());
        user.setEmail(vo.getEmail());
        user.setGender(vo.getGender());
        userRepository.saveAndFlush(user);
        // 清除缓存
        delCaches(user.getId(), user.getUsername());
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, String> updateAvatar(MultipartFile multipartFile) {
        // 文件大小验证
        FileUtil.checkSize(properties.getAvatarMaxSize(), multipartFile.getSize());
        // 验证格式
        String image = "gif jpg png jpeg";
        String fileType = FileUtil.getExtensionName(multipartFile.getOriginalFilename());
        if (fileType != null && !Arrays.asList(image.split(" ")).contains(fileType.toLowerCase(Locale.ROOT))) {
            throw new BaseException("文件格式错误！, 仅支持 " + image + " 格式");
        }
        User user = userRepository.findByUsername(SecurityUtils.getCurrentUsername());
        // The old path is captured before the upload, and the old file is deleted only after the
        // new path is saved and only if the old path is non-blank.
        String oldPath = user.getAvatarPath();
        File file = FileUtil.upload(multipartFile, properties.getPath().getAvatar());
        user.setAvatarPath(Objects.requireNonNull(file).getPath());
        user.setAvatarName(file.getName());
        userRepository.save(user);
        if (StringUtils.isNotBlank(oldPath)) {
            FileUtil.del(oldPath);
        }
        @NotBlank
        String username = user.getUsername();
        flushCache(username);
        // The response map holds one key, "avatar", mapped to the stored file name.
        return new HashMap<String, String>(1) {
            {
                put("avatar", file.getName());
            }
        };
    }
    private void flushCache(String username) {
        userCacheClean.cleanUserCache(username);
    }

    public void delCaches(Long id, String username) {
        redisUtils.del("user::id:" + id);
        flushCache(username);
    }

}
