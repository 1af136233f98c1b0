properties = {
    'req.prop':  {'required': True},
    'req2.prop': {'required': True},
    'bool.prop': {'type': 'boolean'},
    'enum.prop': {'type': 'enum', 'values': ['parent_first', 'parent_last']},
    'file.prop': {'type': 'file'},
    'free.prop': {},
}
