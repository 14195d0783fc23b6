/*
 * Converts repository type and auth type between the API DTO enums and the entity enums in both
 * directions, and builds a GitRepoDto from a GitRepo entity. Each enum conversion maps a constant
 * to the constant of the same name, returns null for null, and throws IllegalArgumentException for
 * any constant it has no case for. toGitRepoDto uses the two protected entity-to-DTO converters,
 * so an entity enum constant with no case there makes the whole DTO conversion throw.
 */
package pro.drarinia.axenapi.web.mapper;

import org.springframework.stereotype.Component;

import pro.drarinia.axenapi.web.entity.GitRepo;
import pro.drarinia.axenapi.web.entity.GitRepoAuthType;
import pro.drarinia.axenapi.web.entity.GitRepoType;
import pro.drarinia.axenapi.web.model.GitRepoDto;

@Component
public class GitRepoMapperImpl implements GitRepoMapper {

    @Override
    public GitRepoType toGitRepoType(GitRepoDto.TypeEnum type) {
        if ( type == null ) {
            return null;
        }

        GitRepoType gitRepoType;

        // The default branch is reached only by a TypeEnum constant that has no case above.
        switch ( type ) {
            case CODE: gitRepoType = GitRepoType.CODE;
                break;
            case DOCUMENTATION: gitRepoType = GitRepoType.DOCUMENTATION;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + type );
        }

        return gitRepoType;
    }

    @Override
    public GitRepoAuthType toGitRepoAuthType(GitRepoDto.AuthTypeEnum authType) {
        if ( authType == null ) {
            return null;
        }

        GitRepoAuthType gitRepoAuthType;

        // As with the type mapping, only a constant with no case here reaches the default and
        // throws.
        switch ( authType ) {
            case TOKEN: gitRepoAuthType = GitRepoAuthType.TOKEN;
                break;
            case LOGIN: gitRepoAuthType = GitRepoAuthType.LOGIN;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + authType );
        }

        return gitRepoAuthType;
    }

    @Override
    public GitRepoDto toGitRepoDto(GitRepo entity) {
        // A null entity gives a null DTO. Token, login and password are not copied, so no response
        // exposes them.
        if ( entity == null ) {
            return null;
        }

        GitRepoDto.Builder gitRepoDto = GitRepoDto.builder();

        // The type and auth type go through the protected converters; every other field is copied
        // as is, except the credentials.
        gitRepoDto.type( gitRepoTypeToTypeEnum( entity.getType() ) );
        gitRepoDto.id( entity.getId() );
        gitRepoDto.service( entity.getService() );
        gitRepoDto.url( entity.getUrl() );
        gitRepoDto.authType( gitRepoAuthTypeToAuthTypeEnum( entity.getAuthType() ) );
        // Status, local path and enabled pass through without conversion, so a null in the entity
        // stays null in the DTO.
        gitRepoDto.status( entity.getStatus() );
        gitRepoDto.localPath( entity.getLocalPath() );
        gitRepoDto.enabled( entity.getEnabled() );

        return gitRepoDto.build();
    }

    /**
     * Does the reverse of toGitRepoType and is called by toGitRepoDto; for example
     * GitRepoType.CODE gives TypeEnum.CODE.
     */
    protected GitRepoDto.TypeEnum gitRepoTypeToTypeEnum(GitRepoType gitRepoType) {
        if ( gitRepoType == null ) {
            return null;
        }

        GitRepoDto.TypeEnum typeEnum;

        switch ( gitRepoType ) {
            case CODE: typeEnum = GitRepoDto.TypeEnum.CODE;
                break;
            case DOCUMENTATION: typeEnum = GitRepoDto.TypeEnum.DOCUMENTATION;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + gitRepoType );
        }

        return typeEnum;
    }

    /**
     * Does the reverse of toGitRepoAuthType and is called by toGitRepoDto; for example
     * GitRepoAuthType.LOGIN gives AuthTypeEnum.LOGIN.
     */
    protected GitRepoDto.AuthTypeEnum gitRepoAuthTypeToAuthTypeEnum(GitRepoAuthType gitRepoAuthType) {
        if ( gitRepoAuthType == null ) {
            return null;
        }

        GitRepoDto.AuthTypeEnum authTypeEnum;

        switch ( gitRepoAuthType ) {
            case TOKEN: authTypeEnum = GitRepoDto.AuthTypeEnum.TOKEN;
                break;
            case LOGIN: authTypeEnum = GitRepoDto.AuthTypeEnum.LOGIN;
                break;
            default: throw new IllegalArgumentException( "Unexpected enum constant: " + gitRepoAuthType );
        }

        return authTypeEnum;
    }
}
