/*
 * Registers one Spring Converter bean per web-model enum, each turning a raw String into that enum
 * by passing the text unchanged to the enum's own static fromValue method. A Spring conversion
 * service that collects Converter beans can then bind request text, such as a query or path value,
 * straight to these enum types. The beans share no state and need no order among themselves.
 * Whether unknown, empty or null text yields an exception or a value is decided entirely inside
 * each fromValue, not here.
 */
package org.openapitools.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;

import pro.drarinia.axenapi.web.model.AuthType;
import pro.drarinia.axenapi.web.model.ConflictFileChangeType;
import pro.drarinia.axenapi.web.model.ConflictFileStatus;
import pro.drarinia.axenapi.web.model.ConflictOperationState;
import pro.drarinia.axenapi.web.model.ConflictOperationType;
import pro.drarinia.axenapi.web.model.ConflictResolutionStrategy;
import pro.drarinia.axenapi.web.model.ConflictResolveAllStrategy;
import pro.drarinia.axenapi.web.model.DeleteBranchMode;
import pro.drarinia.axenapi.web.model.DocumentPageKind;
import pro.drarinia.axenapi.web.model.EventUsageContextEnum;
import pro.drarinia.axenapi.web.model.FeedbackAllowedFileExtension;
import pro.drarinia.axenapi.web.model.FileChangeType;
import pro.drarinia.axenapi.web.model.FoundSpecFileStatus;
import pro.drarinia.axenapi.web.model.HttpContentTypeEnum;
import pro.drarinia.axenapi.web.model.HttpParameterTypeEnum;
import pro.drarinia.axenapi.web.model.HttpStatusCodeEnum;
import pro.drarinia.axenapi.web.model.RevertChangesResultStatus;
import pro.drarinia.axenapi.web.model.SpecificationImportWarningType;
import pro.drarinia.axenapi.web.model.TrackerType;

/**
 * The explicit, fully qualified name gives this configuration bean an identity that cannot collide
 * with another class of the same simple name in the application context.
 */
@Configuration(value = "org.openapitools.configuration.enumConverterConfiguration") 
public class EnumConverterConfiguration {
    /**
     * Without an explicit name the bean would be called authTypeConverter after its method, so the
     * package-qualified name keeps it unique even if another configuration declares a method of
     * the same name.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.authTypeConverter")
    Converter<String, AuthType> authTypeConverter() {
        // An anonymous subclass keeps String and AuthType in its class signature, where Spring
        // reads the source and target types when registering a converter; a lambda would hide
        // these generic types and the converter could not be matched to AuthType.
        return new Converter<String, AuthType>() {
            @Override
            public AuthType convert(String source) {
                // The source text is not trimmed, lower-cased or checked for null first, so
                // matching rules and failure behaviour come wholly from AuthType.fromValue.
                return AuthType.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictFileChangeTypeConverter")
    Converter<String, ConflictFileChangeType> conflictFileChangeTypeConverter() {
        // Like every converter here this instance holds no fields, so the single bean instance can
        // serve concurrent requests without synchronisation.
        return new Converter<String, ConflictFileChangeType>() {
            @Override
            public ConflictFileChangeType convert(String source) {
                return ConflictFileChangeType.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictFileStatusConverter")
    Converter<String, ConflictFileStatus> conflictFileStatusConverter() {
        return new Converter<String, ConflictFileStatus>() {
            @Override
            public ConflictFileStatus convert(String source) {
                return ConflictFileStatus.fromValue(source);
            }
        };
    }

    /**
     * To add an enum, copy one of these blocks and change the import, the bean name, both type
     * arguments and the fromValue call together; a fromValue return type that differs from the
     * declared target type fails to compile.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictOperationStateConverter")
    Converter<String, ConflictOperationState> conflictOperationStateConverter() {
        return new Converter<String, ConflictOperationState>() {
            @Override
            public ConflictOperationState convert(String source) {
                return ConflictOperationState.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictOperationTypeConverter")
    Converter<String, ConflictOperationType> conflictOperationTypeConverter() {
        return new Converter<String, ConflictOperationType>() {
            @Override
            public ConflictOperationType convert(String source) {
                return ConflictOperationType.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictResolutionStrategyConverter")
    Converter<String, ConflictResolutionStrategy> conflictResolutionStrategyConverter() {
        return new Converter<String, ConflictResolutionStrategy>() {
            @Override
            public ConflictResolutionStrategy convert(String source) {
                return ConflictResolutionStrategy.fromValue(source);
            }
        };
    }

    /**
     * ConflictResolveAllStrategy is a separate type from ConflictResolutionStrategy, so each needs
     * its own converter even if their text values overlap.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.conflictResolveAllStrategyConverter")
    Converter<String, ConflictResolveAllStrategy> conflictResolveAllStrategyConverter() {
        return new Converter<String, ConflictResolveAllStrategy>() {
            @Override
            public ConflictResolveAllStrategy convert(String source) {
                return ConflictResolveAllStrategy.fromValue(source);
            }
        };
    }

    /**
     * The method is package-private, which Spring accepts for bean factory methods; callers obtain
     * the converter through the context, not by calling this method.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.deleteBranchModeConverter")
    Converter<String, DeleteBranchMode> deleteBranchModeConverter() {
        return new Converter<String, DeleteBranchMode>() {
            @Override
            public DeleteBranchMode convert(String source) {
                return DeleteBranchMode.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.documentPageKindConverter")
    Converter<String, DocumentPageKind> documentPageKindConverter() {
        return new Converter<String, DocumentPageKind>() {
            @Override
            public DocumentPageKind convert(String source) {
                return DocumentPageKind.fromValue(source);
            }
        };
    }

    /**
     * Only the target type picks which converter handles a value, so a field declared as
     * EventUsageContextEnum is bound through this bean alone.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.eventUsageContextEnumConverter")
    Converter<String, EventUsageContextEnum> eventUsageContextEnumConverter() {
        return new Converter<String, EventUsageContextEnum>() {
            @Override
            public EventUsageContextEnum convert(String source) {
                return EventUsageContextEnum.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.feedbackAllowedFileExtensionConverter")
    Converter<String, FeedbackAllowedFileExtension> feedbackAllowedFileExtensionConverter() {
        return new Converter<String, FeedbackAllowedFileExtension>() {
            @Override
            public FeedbackAllowedFileExtension convert(String source) {
                return FeedbackAllowedFileExtension.fromValue(source);
            }
        };
    }

    /**
     * FileChangeType and ConflictFileChangeType each have their own bean, so text bound to one
     * type is never parsed by the other's fromValue.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.fileChangeTypeConverter")
    Converter<String, FileChangeType> fileChangeTypeConverter() {
        return new Converter<String, FileChangeType>() {
            @Override
            public FileChangeType convert(String source) {
                return FileChangeType.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.foundSpecFileStatusConverter")
    Converter<String, FoundSpecFileStatus> foundSpecFileStatusConverter() {
        return new Converter<String, FoundSpecFileStatus>() {
            @Override
            public FoundSpecFileStatus convert(String source) {
                return FoundSpecFileStatus.fromValue(source);
            }
        };
    }

    /**
     * Binding to HttpContentTypeEnum goes through fromValue, so the accepted strings are exactly
     * the values that enum's fromValue matches, whatever the enum constant names are.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.httpContentTypeEnumConverter")
    Converter<String, HttpContentTypeEnum> httpContentTypeEnumConverter() {
        return new Converter<String, HttpContentTypeEnum>() {
            @Override
            public HttpContentTypeEnum convert(String source) {
                return HttpContentTypeEnum.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.httpParameterTypeEnumConverter")
    Converter<String, HttpParameterTypeEnum> httpParameterTypeEnumConverter() {
        return new Converter<String, HttpParameterTypeEnum>() {
            @Override
            public HttpParameterTypeEnum convert(String source) {
                return HttpParameterTypeEnum.fromValue(source);
            }
        };
    }

    /**
     * Status codes are bound as text here; the source string reaches HttpStatusCodeEnum.fromValue
     * without any numeric parsing in this converter.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.httpStatusCodeEnumConverter")
    Converter<String, HttpStatusCodeEnum> httpStatusCodeEnumConverter() {
        return new Converter<String, HttpStatusCodeEnum>() {
            @Override
            public HttpStatusCodeEnum convert(String source) {
                return HttpStatusCodeEnum.fromValue(source);
            }
        };
    }

    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.revertChangesResultStatusConverter")
    Converter<String, RevertChangesResultStatus> revertChangesResultStatusConverter() {
        return new Converter<String, RevertChangesResultStatus>() {
            @Override
            public RevertChangesResultStatus convert(String source) {
                // Any exception thrown by fromValue leaves this method unchanged and surfaces as a
                // conversion failure for the value being bound.
                return RevertChangesResultStatus.fromValue(source);
            }
        };
    }

    /**
     * Every bean method in this class returns a fresh converter once at context startup; with
     * default singleton scope that instance is reused for every conversion.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.specificationImportWarningTypeConverter")
    Converter<String, SpecificationImportWarningType> specificationImportWarningTypeConverter() {
        return new Converter<String, SpecificationImportWarningType>() {
            @Override
            public SpecificationImportWarningType convert(String source) {
                return SpecificationImportWarningType.fromValue(source);
            }
        };
    }

    /**
     * The last converter follows the same delegation as the rest; removing any of these beans
     * stops string binding for that one enum type only.
     */
    @Bean(name = "org.openapitools.configuration.EnumConverterConfiguration.trackerTypeConverter")
    Converter<String, TrackerType> trackerTypeConverter() {
        return new Converter<String, TrackerType>() {
            @Override
            public TrackerType convert(String source) {
                // TrackerType.fromValue alone decides which text maps to which tracker constant.
                return TrackerType.fromValue(source);
            }
        };
    }
}
