/*
 * Exposes the same inherited handlers as RestControlBase under /si.rt, unchanged.
 */
package com.torriRa.baas.common.control;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping( "/si.rt" )
public class RestSIController extends RestControlBase {
}
