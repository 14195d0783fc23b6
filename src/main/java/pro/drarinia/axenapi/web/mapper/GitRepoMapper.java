/*
 * Declares the conversions between the Git repository entity and its DTO, including turning both
 * nested DTO enums into the entity's own enum types.
 */
package pro.drarinia.axenapi.web.mapper;

import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoAuthType;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.model.GitRepoDto;

/**
 * Преобразования между GitRepo и GitRepoDto; реализация — {@link GitRepoMapperImpl}.
 */
public interface GitRepoMapper {

    GitRepoType toGitRepoType(GitRepoDto.TypeEnum type);

    GitRepoAuthType toGitRepoAuthType(GitRepoDto.AuthTypeEnum authType);

    GitRepoDto toGitRepoDto(GitRepo entity);
}
