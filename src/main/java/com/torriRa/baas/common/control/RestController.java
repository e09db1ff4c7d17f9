package com.torriRa.baas.common.control;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 컨트롤러 베이스는 각종 ajax 호출 시에 Service 를 DataModel 기반으로 작업이 수행되며, 결과값을 
 * 정해진 포맷으로 반환하게 된다.  
 */

@Controller
@RequestMapping( "/rest.rt" )
public class RestController extends RestControlBase {
}
