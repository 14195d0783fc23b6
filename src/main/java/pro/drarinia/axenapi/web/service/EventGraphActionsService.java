/*
 * Entry service for event-graph actions. It passes adding services and updating specifications to
 * EventGraphService and builds the responses for path search and for one service's specification.
 * calculateAllPaths validates the request, checks the graph by generating a JSON spec, finds all
 * paths between two nodes, collects their tags and attaches a localized code and message.
 */
package pro.drarinia.axenapi.web.service;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import pro.drarinia.axenapi.web.entity.AppCodeMessage;
import pro.drarinia.axenapi.web.entity.AppCodeMessageKey;
import pro.drarinia.axenapi.web.exception.BadRequestException;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPost200Response;
import pro.drarinia.axenapi.web.model.CalculateAllPathsPostRequest;
import pro.drarinia.axenapi.web.model.EventGraphDTO;
import pro.drarinia.axenapi.web.model.GenerateSpecPost200Response;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPost200Response;
import pro.drarinia.axenapi.web.model.GetServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.model.LinkDTO;
import pro.drarinia.axenapi.web.model.UpdateServiceSpecificationPostRequest;
import pro.drarinia.axenapi.web.service.docs.SpecService;
import pro.drarinia.axenapi.web.service.git.GitCommandService;
import pro.drarinia.axenapi.web.service.git.LocalGitRepositoryService;
import pro.drarinia.axenapi.web.validate.CalculateAllPathsValidator;

@Service
@RequiredArgsConstructor
public class EventGraphActionsService {

    private final EventGraphService eventGraphService;
    private final PathsService pathsService;
    private final SpecService specService;
    private final MessageHelper messageHelper;
    private final LocalGitRepositoryService localGitRepositoryService;
    private final GitCommandService gitCommandService;

    public EventGraphDTO addServiceToGraph(List<MultipartFile> files, EventGraphDTO eventGraph) {
        return eventGraphService.addServiceToGraph(files, eventGraph);
    }

    public CalculateAllPathsPost200Response calculateAllPaths(CalculateAllPathsPostRequest request) {
        // The structural check runs first, so an invalid request raises BadRequestException before
        // any spec is generated.
        if (CalculateAllPathsValidator.isInvalid(request))
            throw new BadRequestException(AppCodeMessageKey.RESP_ERROR_INVALID_REQ_PARAMS);

        GenerateSpecPost200Response validationResponse = specService.validateAndGenerateSpec(request.getEventGraph(), "json");
        // Any status other than exactly "OK" stops with the generator's message as a plain
        // RuntimeException. Path search therefore runs only on a graph that produced a spec.
        if (!"OK".equals(validationResponse.getStatus())) throw new RuntimeException(validationResponse.getMessage());

        List<List<LinkDTO>> paths = pathsService.findAllPaths(
                request.getEventGraph(),
                request.getFrom(),
                request.getTo());

        Set<String> uniqueTags = pathsService.extractUniqueTags(paths);
        // An empty result is still a success response, with the not-found message. For example,
        // three paths from A to B give the found message with arguments 3, A and B.
        AppCodeMessage codeMessage = (paths.isEmpty())
                ? AppCodeMessageKey.RESP_OK_PATH_NO_FOUND_FROM_TO.withArgs(request.getFrom(), request.getTo())
                : AppCodeMessageKey.RESP_OK_PATH_FOUND_FROM_TO.withArgs(paths.size(), request.getFrom(), request.getTo());

        // Code and message key both come from the chosen enum item. MessageHelper resolves the key
        // with the arguments stored on the AppCodeMessage.
        return CalculateAllPathsPost200Response.builder().paths(paths).uniqueTags(uniqueTags)
                .code(codeMessage.getEnumItem().getCode())
                .message(messageHelper.getMessage(
                        codeMessage.getEnumItem().getMessageKey(),
                        codeMessage.getArgs()))
                .build();
    }

    public GetServiceSpecificationPost200Response getServiceSpecification(GetServiceSpecificationPostRequest request) {
        // The specification string is returned as produced, paired with the requested service node
        // id.
        String specByServiceId = specService.getSpecByServiceId(request.getEventGraph(), request.getServiceNodeId());
        return GetServiceSpecificationPost200Response.builder()
                .serviceNodeId(request.getServiceNodeId())
                .specification(specByServiceId)
                .build();
    }

    public EventGraphDTO updateServiceSpecification(UpdateServiceSpecificationPostRequest request) {
        return eventGraphService.updateServiceSpecification(request);
    }
}
